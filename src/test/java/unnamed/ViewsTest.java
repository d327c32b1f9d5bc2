/*
 * Loads thirty readings into the first station's canvas once. It then checks that left and right
 * step through four views, waterfall, table, latest reading and dial, wrapping at both ends, and
 * that up and down scroll the table within its rows. Each test ends back on the waterfall.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ViewsTest {

    static WindRoseCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // 30 readings, newest first, half an hour apart: 23:30, 23:00 ... 9:00.
        String[] rows = new String[30];
        for (int i = 0; i < rows.length; i++) {
            // Row i is 23:30 minus i half-hours, with speed 10+i, bearing 200+i and gust 20+i;
            // i=29 gives "900 39 229 49 0".
            rows[i] = (23 - i / 2) + (i % 2 == 0 ? "30 " : "00 ") + (10 + i) + " " + (200 + i) + " " + (20 + i) + " 0";
        }
        Phone.pages.put(Phone.path(0), Phone.page(rows));
        Phone.start();
        canvas = Phone.choose(0);
        Phone.loaded(30);
    }

    /**
     * With zero presses it only paints and returns the drawn strings.
     */
    static List<String> press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            canvas.keyReleased(canvas.getKeyCode(gameAction));
        }
        return Phone.paint(canvas);
    }

    @Test
    public void leftAndRightCycleWaterfallTableLatestAndDial() {
        assertEquals(Arrays.asList("S", "W", "N", "E", "S"), Phone.labels(canvas));
        List<String> waterfall = press(Canvas.RIGHT, 0);
        assertTrue(waterfall.contains("23:00"));

        List<String> table = press(Canvas.RIGHT, 1);
        assertEquals(Arrays.asList("Time", "Spd", "Gust", "Dir", "23:30", "10", "20", "200"), table.subList(0, 8));

        assertEquals(Arrays.asList("Latest Reading", "Speed", "Gust", "Direction", "23:30", "10 kt", "20 kt", "200 deg"),
                     press(Canvas.RIGHT, 1));
        List<String> dial = Arrays.asList("N", "E", "S", "W");
        assertEquals(dial, press(Canvas.RIGHT, 1));
        assertEquals(waterfall, press(Canvas.RIGHT, 1));
        assertEquals(dial, press(Canvas.LEFT, 1));
        assertEquals(waterfall, press(Canvas.RIGHT, 1));
    }

    @Test
    public void upAndDownScrollTheTableWithinItsRows() {
        press(Canvas.RIGHT, 1);
        // Index 4 is the first cell after the four headers, so one press moved the top row from
        // 23:30 to 22:30.
        assertEquals("22:30", press(Canvas.DOWN, 1).get(4));
        // Thirty presses overshoot the rows, so the view stops at the last rows, ending with 9:00.
        List<String> bottom = press(Canvas.DOWN, 30);
        assertTrue(bottom.contains("9:00"));
        assertFalse(bottom.contains("22:30"));
        assertEquals("23:30", press(Canvas.UP, 30).get(4));
        press(Canvas.LEFT, 1);
    }
}
