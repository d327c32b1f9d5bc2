/*
 * Draws wind records from a WindReadings set on a MIDP canvas in one of four views: a scrolling
 * waterfall of speed bars and direction ticks, a table, the record at index 0 in large text, and a
 * polar dial. The canvas registers with the readings and the preferences; their onChanged callback
 * sets initPending and requests a repaint, and paint then calls updateLayout to reread sizes,
 * fonts, row height, visible rows and, in the waterfall, the zoomed bearing range and its labels.
 * keyReleased scrolls or cycles views. Horizontal positions come from degreeToX, and labels come
 * from formatBearing, which takes hundredths of a degree.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import gartaVio.WindMidlet;

public class WindRoseCanvas extends Canvas implements PreferenceListener {
    private WindMidlet midlet;
    private WindReadings readings;
    private Preferences settings;

    /**
     * Set by onChanged and cleared by paint, so layout is recomputed once per change rather than
     * on every paint.
     */
    public boolean initPending = true;

    /**
     * Read from the graphicsSize preference; 0, 1 and 2 choose small, medium or large fonts, base
     * row heights and bar styles.
     */
    private int sizeMode;
    /**
     * Counted in rows: readings whose index is below this value are not drawn.
     */
    private int scrollOffset = 0; // amount to scroll whole graphic by

    /* Font descriptors
     */
    private Font font;
    private Font boldFont;

    /* Dimensions
     */
    private int width, height; // total available drawing area
    private int leftMargin; // left most position for graphing area
    private int rightEdge; // right most position for graphing area
    /**
     * Waterfall bearing range in degrees, either -180 to 180 or multiples of 45 from autoZoom;
     * maxDeg may be below minDeg when the range crosses north.
     */
    private int minDeg, maxDeg; // current max/min values of angle displayed 
    private int lineHeight; // height of a row of text
    /**
     * Used only to limit how far DOWN can scroll.
     */
    private int visibleRows; // number of rows visible in current graphics context
    /**
     * Starts at the font's base value and can only be enlarged by updateRowHeight.
     */
    private int rowHeight; // height of each reading's scanline

    /* 1: Waterfall, 2: Table of Values, 3: Single Values, 4: Wind Dial
     */
    private int viewMode = 1;

    /**
     * Five labels at the left edge, the three quarter points and the right edge, filled by
     * updateLabels.
     */
    private String[] labels = new String[5]; // bearings along top of graph

    /**
     * Pixel y of the row being drawn, set in drawRows or drawTable and read by the bar and time
     * marker methods.
     */
    private int rowY; 

    public WindRoseCanvas() {
    }

    public WindRoseCanvas(WindMidlet midlet) {
        this();
        this.midlet = midlet;
        this.readings = midlet.getReadings();
        this.settings = midlet.getPrefs();
        // Registering here makes every status change and every added record call onChanged.
        if (readings != null) readings.addListener(this);
        if (settings != null) settings.addListener(this);
    }

    /** Render the wind data onto the Graphics area.
     */
    public void paint(Graphics g) {
        // Layout waits until paint, so width, height and fonts are reread after each change before
        // anything is drawn.
        if (initPending) {
            initPending = false;
            updateLayout();
        }
        g.setColor(255, 255, 255); // white
        g.fillRect(0, 0, width, height);

        // View 3 draws no status box, so network error dialogs are raised only from the other
        // views.
        switch(viewMode) {
        case 1:
            drawGrid(g);
            drawRows(g);
            drawLabels(g);
            drawStatus(g);
            break;
        case 2:
            drawTable(g);
            drawStatus(g);
            break;
        case 3:
            drawLatest(g);
            break;
        case 4:
            drawDial(g);
            drawStatus(g);
            break;
        }
    }

    private int polarX(int angle, int length) {
        // Angle and length are shifted into 16.16 fixed point; sine gives the x offset from the
        // centre and cosine the upward y offset, so 0 points to the top and small positive angles
        // turn clockwise.
        return FixedMath.toInt(FixedMath.multiply(FixedMath.sin(angle << 16), length << 16)) + width/2;
    }

    private int polarY(int angle, int length) {
        return height/2 - FixedMath.toInt(FixedMath.multiply(FixedMath.cos(angle << 16), length << 16));
    }

    /** Draw the data contained in 'readings' as a 'wind dial', i.e.
     * a polar plot of wind direction over time.
     */
    private void drawDial(Graphics g) {
        // Leaves one text line on each side for the compass labels; for example a 176x208 canvas
        // with lineHeight 15 gives min(146, 178) = 146.
        int diameter = Math.min(width - lineHeight*2, height - lineHeight*2);
        g.setColor(0, 0, 0);
        g.setStrokeStyle(Graphics.SOLID);

        // draw axes
        g.drawArc(width/2 - diameter/2, height/2 - diameter/2, diameter, diameter, 0, 360);
        g.drawLine(width/2, lineHeight, width/2, height - lineHeight);
        g.drawLine(lineHeight, height/2, width-lineHeight, height/2);
        g.setStrokeStyle(Graphics.DOTTED);
        // 7071/20000 is about cos 45 divided by 2, so the dotted diagonals end on the circle;
        // diameter 146 gives x = 51.
        int x = diameter*7071/20000;
        g.drawLine(width/2-x, height/2-x, width/2+x, height/2+x);
        g.drawLine(width/2+x, height/2-x, width/2-x, height/2+x);
        g.setFont(font);
        g.drawString(formatBearing(0), width/2, lineHeight, Graphics.BOTTOM | Graphics.HCENTER);
        // formatBearing takes hundredths of a degree, hence 90*100.
        g.drawString(formatBearing(90*100), width, height/2, Graphics.BASELINE | Graphics.RIGHT);
        g.drawString(formatBearing(180*100), width/2, height, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(formatBearing(270*100), 0, height/2, Graphics.BASELINE | Graphics.LEFT);

        // draw readings
        g.setColor(255, 0, 0);
        g.setStrokeStyle(Graphics.SOLID);

        int x1 = width/2;
        int y1 = height/2;
        // Walks from the last index down to 0 and chains a line from the centre through each
        // reading's point.
        for (int i=readings.getCount(); i>0; i--) {
            int index = i-1;
            int secondsAgo = readings.getCount() - index;
            int deg = readings.getDirection(index);
            // The last index gets the shortest radius and index 0 reaches the full radius; with 4
            // records and diameter 146, index 3 gives 1*146/8 = 18 and index 0 gives 4*146/8 = 73.
            int length = secondsAgo*diameter / (2 * readings.getCount());

            // display timestamp
            int startAngle = 90 - deg;
            // drawArc counts degrees counter-clockwise from three o'clock, so a compass bearing
            // becomes 90 - deg; for example 270 gives -180, which wraps to 180 on the left. The
            // one-degree arc leaves a small tick on the ring for that reading.
            if (startAngle < 0) startAngle += 360;
            g.drawArc(width/2-length, height/2-length, length*2, length*2, startAngle, 1);
            
            // draw reading line
            x = polarX(deg, length);
            // Each point becomes the start of the next segment.
            int y = polarY(deg, length);
            g.drawLine(x, y, x1, y1);
            x1 = x;
            y1 = y;
        }
    }

    /** Draws latest reading, speed, gust and direction
     */
    private void drawLatest(Graphics g) {
        g.setFont(font);
        g.setColor(0, 0, 0);

        g.drawString("Latest Reading", width/2, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Speed", width/2, height/4+1, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Gust", width/2, height/2+1, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Direction", width/2, height*3/4+1, Graphics.TOP | Graphics.HCENTER);

        g.setFont(boldFont);
        if (readings.count > 0) {
            // Only the record at index 0 is shown in this view.
            int i = 0;
            int hour = readings.getHour(i);
            int minute = readings.getMinute(i);
            StringBuffer time = new StringBuffer();
            time.append(minute);
            // Builds h:mm, padding the minute; hour 9 and minute 5 give "5", then "05", then
            // ":05", then "9:05".
            if (time.length() < 2) time.insert(0, '0');
            time.insert(0, ':');
            time.insert(0, hour);
            g.drawString(time.toString(), width/2, height/8, Graphics.TOP | Graphics.HCENTER);

            int speed = readings.getSpeed(i);
            g.drawString(Integer.toString(speed) + " kt", width/2, height*3/8-1, Graphics.TOP | Graphics.HCENTER);

            int gust = readings.getGust(i);
            g.drawString(Integer.toString(gust) + " kt", width/2, height*5/8-1, Graphics.TOP | Graphics.HCENTER);

            int deg = readings.getDirection(i);
            g.drawString(Integer.toString(deg) + " deg", width/2, height*7/8-1, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("--:--", width/2, height/8, Graphics.TOP | Graphics.HCENTER);
            g.drawString("-- kt", width/2, height*3/8-1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("-- kt", width/2, height*5/8-1, Graphics.TOP | Graphics.HCENTER);
            g.drawString("--- deg", width/2, height*7/8-1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Draws all of the data and labels as a table.
     */
    private void drawTable(Graphics g) {
        g.setFont(font);
        g.setColor(0, 0, 0);

        g.drawString("Time", 0, 0, Graphics.TOP|Graphics.LEFT);
        // Column centres split the width minus a 3-pixel margin on each side into thirds; width
        // 176 gives 59 and 116.
        g.drawString("Spd", (width-6)/3 + 3, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Gust", 2*(width-6)/3 + 3, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Dir", width - 2, 0, Graphics.TOP | Graphics.RIGHT);

        for (int i=0; i<readings.getCount(); i++) {
            // Row i sits (i - scrollOffset) text lines below the header line.
            rowY = i-scrollOffset;
            if (rowY >= 0) { // skip readings scrolled off the top of the screen
                rowY *= lineHeight;
                rowY += lineHeight;

                // write time
                int hour = readings.getHour(i);
                String min = Integer.toString(readings.getMinute(i));
                if (min.length() < 2) min = "0"+min;
                g.drawString(Integer.toString(hour)+":"+min, 1, rowY, Graphics.TOP|Graphics.LEFT);
                g.drawString(Integer.toString(readings.getSpeed(i)), (width-6)/3 + 3 + 1, rowY, Graphics.TOP | Graphics.HCENTER);
                g.drawString(Integer.toString(readings.getGust(i)), 2*(width-6)/3 + 3, rowY, Graphics.TOP | Graphics.HCENTER);
                g.drawString(Integer.toString(readings.getDirection(i)), width - 2, rowY, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /** Draws sides and vertical column lines.
     */
    private void drawGrid(Graphics g) {
        g.setColor(100, 100, 100);

        // draw top and bottom horizontal lines
        g.drawLine(leftMargin - 1, lineHeight, rightEdge + 1, lineHeight);
        g.drawLine(leftMargin, height - 1, rightEdge, height - 1);

        // draw line at edges of text
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(leftMargin, lineHeight, leftMargin, height - 2);
        // The dotted lines mark the quarter points of the graph area, matching the positions of
        // the five bearing labels.
        g.drawLine((rightEdge - leftMargin)/4 + leftMargin, lineHeight, (rightEdge - leftMargin)/4 + leftMargin, height - 2);
        g.drawLine((rightEdge - leftMargin)/2 + leftMargin, lineHeight, (rightEdge - leftMargin)/2 + leftMargin, height - 2);
        g.drawLine(3*(rightEdge - leftMargin)/4 + leftMargin, lineHeight, 3*(rightEdge - leftMargin)/4 + leftMargin, height - 2);
        g.drawLine(rightEdge, lineHeight, rightEdge, height - 2);
    }

    /** Draws the scanline rows
     */
    private void drawRows(Graphics g) {
        for (int i=0; i<readings.getCount(); i++) {
            g.setStrokeStyle(Graphics.SOLID);
            rowY = i-scrollOffset;
            if (rowY >= 0) { // skip readings scrolled off the top of the screen
                rowY *= rowHeight;
                rowY += lineHeight;
                switch(sizeMode) {
                case 0:
                    drawThinBar(i, g);
                    break;
                case 1:
                    drawMediumBar(i, g);
                    break;
                case 2:
                    drawThickBar(i, g);
                    break;
                }
                drawTimeMarker(i, g);
            }
        } 
    }

    private void drawThinBar(int i, Graphics g) {
        // draw speed bar
        if (settings.getBoolean("showWGusts", false)) {
            // With gusts shown, a light gust bar is drawn first and the darker speed bar is drawn
            // over it.
            g.setColor(150, 150, 150);
            // A value of 40 fills the graph width; with leftMargin 3 and rightEdge 172, speed 20
            // gives 20*169/40 + 3 = 87.
            int x = (readings.getGust(i) * (rightEdge - leftMargin))/40 + leftMargin;
            g.drawLine(leftMargin, rowY+2, x, rowY+2);
            if (settings.getBoolean("showWSpeed", true)) {
                g.setColor(100, 100, 100);
                x = (readings.getSpeed(i) * (rightEdge - leftMargin))/40 + leftMargin;
                g.fillRect(leftMargin, rowY+1, x - leftMargin, 3);
            }
        } else if (settings.getBoolean("showWSpeed", true)) {
            g.setColor(50, 50, 50);
            int x = (readings.getSpeed(i) * (rightEdge - leftMargin))/40 + leftMargin;
            g.drawLine(leftMargin, rowY+3, x, rowY+3);
        }
        // draw direction marker
        int x = degreeToX(readings.getDirection(i));
        // The red tick marks the reading's bearing inside the current zoom range.
        g.setColor(255, 0, 0);
        g.drawLine(x, rowY, x, rowY + rowHeight-1);
    }

    private void drawMediumBar(int i, Graphics g) {
        // draw speed bar
        if (settings.getBoolean("showWGusts", false)) {
            g.setColor(150, 150, 150);
            int x = (readings.getGust(i) * (rightEdge - leftMargin))/40 + leftMargin;
            g.fillRect(leftMargin, rowY+2, x - leftMargin, 3);
            if (settings.getBoolean("showWSpeed", true)) {
                g.setColor(100, 100, 100);
                x = (readings.getSpeed(i) * (rightEdge - leftMargin))/40 + leftMargin;
                g.fillRect(leftMargin, rowY+4, x - leftMargin, 3);

            }
        } else if (settings.getBoolean("showWSpeed", true)) {
            g.setColor(100, 100, 100);
            int x = (readings.getSpeed(i) * (rightEdge - leftMargin))/40 + leftMargin;
            g.fillRect(leftMargin, rowY+4, x - leftMargin, 4);
        }

        // draw direction marker
        int x = degreeToX(readings.getDirection(i));
        g.setColor(255, 0, 0);
        g.drawLine(x, rowY, x, rowY + rowHeight - 2);
        g.drawLine(x-1, rowY, x-1, rowY + rowHeight - 2);
    }

    private void drawThickBar(int i, Graphics g) {
        // draw speed bar
        if (settings.getBoolean("showWGusts", false)) {
            g.setColor(150, 150, 150);
            int x = (readings.getGust(i) * (rightEdge - leftMargin))/40 + leftMargin;
            g.fillRect(leftMargin, rowY+2, x - leftMargin, 5);
            if (settings.getBoolean("showWSpeed", true)) {
                g.setColor(100, 100, 100);
                x = (readings.getSpeed(i) * (rightEdge - leftMargin))/40 + leftMargin;
                g.fillRect(leftMargin, rowY+6, x - leftMargin, 5);
            }
        } else if (settings.getBoolean("showWSpeed", true)) {
            g.setColor(100, 100, 100);
            int x = (readings.getSpeed(i) * (rightEdge - leftMargin))/40 + leftMargin;
            g.fillRect(leftMargin, rowY+4, x - leftMargin, 5);
        }
            
        // draw direction marker
        int x = degreeToX(readings.getDirection(i));
        g.setColor(255, 0, 0);
        g.drawLine(x, rowY, x, rowY + rowHeight - 2);
        g.drawLine(x-1, rowY, x-1, rowY + rowHeight - 2);
    }

    private void drawTimeMarker(int i, Graphics g) {
        // On the hour, a dotted line crosses the row and the hour is written at both edges, with
        // its baseline on the line.
        if (readings.getMinute(i) == 0) {
            g.setStrokeStyle(Graphics.DOTTED);
            g.setColor(100, 100, 100);
            g.drawLine(0, rowY, width, rowY);

            g.setColor(0, 0, 0);
            StringBuffer time = new StringBuffer();
            time.append(readings.getHour(i));
            time.append(":00");
            g.drawString(time.toString(), 1, rowY, Graphics.BASELINE | Graphics.LEFT);
            g.drawString(time.toString(), width, rowY, Graphics.BASELINE | Graphics.RIGHT);
        } else if (readings.getMinute(i) == 30 && sizeMode == 2) {
            g.setStrokeStyle(Graphics.DOTTED);
            g.setColor(100, 100, 100);
            g.drawLine(0, rowY, width, rowY);

            g.setColor(0, 0, 0);
            StringBuffer time = new StringBuffer();
            time.append(readings.getHour(i));
            time.append(":30");
            g.drawString(time.toString(), 0, rowY, Graphics.BASELINE | Graphics.LEFT);
            g.drawString(time.toString(), width, rowY, Graphics.BASELINE | Graphics.RIGHT);
        }
    }

    private void drawLabels(Graphics g) {
        g.setFont(font);
        g.setColor(0, 0, 0);

        // draw labels at top (wind bearing) and spaced horizontally
        g.drawString(labels[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        // In the large size mode, labels 1 and 3 are drawn only when shorter than three
        // characters, such as "NE" but not "NNE"; "270" is the one exception kept at position 1.
        if (sizeMode != 2 || labels[1].length() < 3 || labels[1].equals("270")) {
            g.drawString(labels[1], (width-6)/4 + 3, 0, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString(labels[2], width/2, 0, Graphics.TOP | Graphics.HCENTER);
        if (sizeMode != 2 || labels[3].length() < 3) {
            g.drawString(labels[3], 3*(width-6)/4 + 3, 0, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString(labels[4], width, 0, Graphics.TOP | Graphics.RIGHT);
    }

    /** Draws any status messages over the bottom of the canvas
     * If there is an error, reports why the error has occurred.
     */
    private void drawStatus(Graphics g) {
        // display any status message
        if (readings.getStatus() != WindReadings.DONE) {
            // The status box covers the bottom text line whenever the status is anything other
            // than DONE.
            g.setFont(font);
            g.setColor(255, 255, 255);
            g.fillRect(5, height - lineHeight - 4, width - 10, lineHeight + 3);
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(0, 0, 0);
            g.drawRect(5, height - lineHeight - 4, width - 11, lineHeight + 3);
            String statusText = null;
            switch (readings.getStatus()) {
            case WindReadings.INIT:
                statusText = "Initializing";
                break;
            case WindReadings.CONNECTING:
                statusText = "Connecting";
                break;
            case WindReadings.CONNECTED:
                statusText = "Connected";
                break;
            case WindReadings.RECEIVING:
                statusText = "Getting Data";
                break;
            case WindReadings.FAILED:
                statusText = "Failed";
                break;
            case WindReadings.RETRYING:
                statusText = "Retrying";
                break;

            // Codes 21 to 25, 51 and 52 have their own text; WindFetcher sets 52 when its second
            // open fails with an error.
            case 21:
                statusText = "Connecting (1)";
                break;
            case 22:
                statusText = "Connecting (2)";
                break;
            case 23:
                statusText = "Connecting (3)";
                break;
            case 24:
                statusText = "Connecting (4)";
                break;
            case 25:
                statusText = "Connecting (5)";
                break;

            case 51:
                statusText = "Failed (1)";
                break;
            case 52:
                statusText = "Failed (2)";
                break;

            // HTTP response codes that WindFetcher reports as status end up here; for example 404
            // shows "Error: 404".
            default:
                statusText = "Error: " + readings.getStatus();
                break;
            }
            g.drawString(statusText, width / 2, height - 2, Graphics.BOTTOM|Graphics.HCENTER);
        }

        // if there is a network error detected, report the specific problem once
        Throwable t = readings.getError();
        // The error is cleared before the dialog is shown, so repeated paints raise it only once.
        if (t != null) {
            readings.setError(null);
            if (t instanceof SecurityException) {
                midlet.showError("This application needs to be allowed access to the web.\n\n" +
                                 "Please check your phone settings.", 0);
            } else if (t instanceof IOException) {
                midlet.showError("Network failure. Make sure Java programs have access to " +
                                 "your service provider's network.", 0);
            }
        }
    }

    public void keyReleased(int key) {
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a key code it does not recognise.
            action = getGameAction(key);
        } catch (IllegalArgumentException ex) {
            // do nothing, action already set to 0
        }

        // Scrolling moves two rows at a time, or one row in the large size mode.
        int step = 2;
        if (sizeMode == 2) step = 1;
        if (action == UP || key == KEY_NUM2) {
            scrollOffset = Math.max(0, scrollOffset-step);
        } else if (action == DOWN || key == KEY_NUM8) {
            // The furthest scroll is count - visibleRows + 1; with 30 readings and 20 visible rows
            // that is 11, and the outer max keeps it at 0 when everything fits.
            scrollOffset = Math.max(0, Math.min(scrollOffset+step, readings.getCount()-visibleRows + 1));
        } else if (action == RIGHT || key == KEY_NUM6) {
            // Views wrap around from 4 back to 1 here, and from 1 back to 4 under LEFT.
            viewMode++;
            if (viewMode > 4) viewMode = 1;
            updateLayout();
        } else if (action == LEFT || key == KEY_NUM4) {
            viewMode--;
            if (viewMode < 1) viewMode = 4;
            updateLayout();
        }
        
        // update the UI
        this.repaint();
        // serviceRepaints makes the repaint finish before the key handler returns.
        this.serviceRepaints();
    }

    /** Reads the preferences and sets layout values that are only relevant to
     * specific layouts. Does not actually paint/repaint anything
     */
    private void updateLayout() {
        // set some basic attributes
        sizeMode = settings.getInt("graphicsSize", 0);
        width = getWidth();
        height = getHeight();
        leftMargin = 3;
        rightEdge = width - leftMargin - 1;
        // View 3 always uses the large font because drawLatest needs boldFont, and only
        // useLargeFont sets it.
        if (viewMode == 3) useLargeFont();
        else switch(sizeMode) {
        case 0:
            useSmallFont();
            break;
        case 1:
            useMediumFont();
            break;
        case 2:
            useLargeFont();
            break;
        }
        // Must follow the font choice, since that resets rowHeight to its base before it is
        // enlarged.
        updateRowHeight();
        if (viewMode == 2) {
            // The table steps by text lines and the other views by rowHeight; one line is taken
            // off the height for the header.
            visibleRows = (height - lineHeight) / lineHeight;
        } else {
            visibleRows = (height - lineHeight) / rowHeight;
        }
        // When every reading fits on screen, any earlier scroll is dropped.
        if (visibleRows >= readings.getCount()) scrollOffset = 0;
        if (viewMode == 1) autoZoom();
    }

    private void autoZoom() {
        if ( settings.getBoolean("AutoZoom", false)) {
            // determine wind bearing's range
            int bearings = 0;
            // Sets one bit per occupied 45-degree sector, since direction/45 picks the sector;
            // directions 200 and 250 give sectors 4 and 5, so bearings = 48.
            for (int i=readings.getCount()-1; i>=0; i--) {
                bearings |= power(2, readings.getDirection(i)/45);
            }
            int streak = 0;
            int startStreak = 0;
            boolean firstStreak = true;
            int largestStreak = 0;
            // Finds the longest run of empty sectors and remembers the leading run so it can join
            // a trailing run across north.
            for (int i=0; i<8; i++) {
                if ((bearings & power(2, i)) == 0) {
                    streak++;
                } else {
                    if (streak > largestStreak) largestStreak = streak;
                    if (firstStreak) startStreak = streak;
                    streak = 0;
                    firstStreak = false;
                }
            }
            // For bearings = 48 the trailing run of 2 joins the leading run of 4, so largestStreak
            // = 6 and the range is 180 to 270.
            if (streak != 0) streak += startStreak;
            if (streak > largestStreak) largestStreak = streak;

            // Zooms only when more than three sectors, that is more than 135 degrees, are empty.
            if (largestStreak > 3) {
                // range is large enough to zoom in on
                boolean first = false;
                // If the widest gap wraps through north, the occupied sectors form one run and a
                // scan from sector 0 finds them.
                if (largestStreak == streak) {
                    for (int i=0; i<7; i++) {
                        if ((bearings & power(2, i)) != 0) {
                            if (!first) {
                                minDeg = i*45;
                                maxDeg = (i+1)*45;
                                first = true;
                            } else {
                                maxDeg = (i+1)*45;
                            }
                        }
                    }
                } else {
                    // Otherwise the scan starts at sector 4 (sectors 4, 5, 6, 7, 0, 1, 2), so a
                    // range crossing north gets its minimum on the west side; sectors 7 and 0 give
                    // minDeg 315 and maxDeg 45.
                    for (int i=0; i<7; i++) {
                        int j = (i-4 < 0) ? i-4+8 : i-4;
                        if ( (bearings & power(2,j)) != 0) {
                            if (!first) {
                                minDeg = j*45;
                                maxDeg = (j+1)*45;
                                first = true;
                            } else {
                                maxDeg = (j+1)*45;
                            }
                        }
                    }
                }
            } else resetRange();
        } else resetRange();
        updateLabels();
    }

    private void resetRange() {
        // Full circle centred on north, so the labels read S, W, N, E, S.
        minDeg = -180;
        maxDeg = 180;
    }

    /** converts a wind direction in degrees to its corresponding x 
     * position on the canvas.
     */
    private int degreeToX(int deg) {
        // A range that crosses north gets 360 added to its maximum, and the bearing is then
        // shifted so that it falls within the range.
        int max = maxDeg + ((maxDeg < minDeg) ? 360 : 0);
        deg += ((deg > max) ? -360 : 0);
        int temp = deg-minDeg;
        temp += ((temp < 0) ? 360 : 0);
        // With range 315 to 45, bearing 10 gives temp -305 + 360 = 55, which is 55/90 of the
        // width; with -180 to 180, bearing 270 becomes -90 and lands a quarter of the way across.
        return (temp*(rightEdge-leftMargin))/(max-minDeg) + leftMargin;
    }

    /** update the labels to reflect the current wind bearing display
     * range.
     */
    private void updateLabels() {
        // Works in hundredths of a degree so that quarter steps keep 22.5-degree precision; -180
        // to 180 gives -18000, -9000, 0, 9000 and 18000.
        int min = minDeg*100;
        int max = maxDeg*100 + ((maxDeg < minDeg) ? 36000 : 0);
        int increment = (max-min)/4; // spread over 4 columns
        for (int i=0; i<5; i++) {
            int x = min + i*increment;
            labels[i] = formatBearing(x);
        }
    }

    /**
     * @param bearing bearing to format, as integer in degrees*100
     * @return String representing the given bearing, either in degrees or as a compass point.
     * For points, an empty string is returned if the bearing is not within one degree past a point.
     */
    private String formatBearing(int bearing) {
        // Brings the value into 0 to 35900; for example -9000 becomes 27000.
        if (bearing > 359*100) bearing -= 360*100;
        else if (bearing < 0*100) bearing += 360*100;
        if (settings.getBoolean("showDegrees", false)) {
            return Integer.toString(bearing/100);
        } else {
            // Compass points lie every 2250 hundredths, and a name is returned only within one
            // degree past a point; 27000 gives 27000/2250 = 12, which is "W".
            if (bearing%2250 < 100 ) {
                switch(bearing/2250) {
                case 0: return "N";
                case 1: return "NNE";
                case 2: return "NE";
                case 3: return "ENE";
                case 4: return "E";
                case 5: return "ESE";
                case 6: return "SE";
                case 7: return "SSE";
                case 8: return "S";
                case 9: return "SSW";
                case 10: return "SW";
                case 11: return "WSW";
                case 12: return "W";
                case 13: return "WNW";
                case 14: return "NW";
                case 15: return "NNW";
                }
            }
        }
        return "";
    }

    /**
     * Adjusts the <code>rowHeight</code> to the maximum height such that all the readings
     * may be drawn on the screen, leaving room for one line of text.
     */
    private void updateRowHeight() {
        // Spreads the readings over the space below the header but never shrinks the base height;
        // 10 readings with height 208 and lineHeight 15 give 193/10 = 19. With no readings, the
        // base height stays.
        if (readings.getCount() > 0) rowHeight = Math.max(rowHeight, (height - lineHeight)/readings.getCount());
    }

    private void useSmallFont() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        rowHeight = 6;
    }

    private void useMediumFont() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
        rowHeight = 9;
    }

    private void useLargeFont() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        lineHeight = font.getHeight();
        // Only the large font setup creates boldFont.
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        rowHeight = 12;
    }

    public void onChanged() {
        // This can be called from the fetcher thread through WindReadings; it only sets a flag and
        // requests a repaint.
        initPending = true;
        repaint();
    }

    /**
     * Returns x to the power y for y above 0 and 1 otherwise; power(2, k) here builds the sector
     * bit masks.
     */
    public int power(int x, int y) {
        if (y > 0) {
            int result = x;
            for (int i=1; i<y; i++) {
                result *= x;
            }
            return result;
        } else {
            return 1;
        }
    }
}
