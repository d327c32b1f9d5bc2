/*
 * Drives the running program through two failed fetches, checking the canvas text, the error
 * dialog and that only one dialog appears. The first fetch is for a station the local server has
 * no page for. The second is for a station chosen after the server is stopped.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FetchFailureTest {

    @Test
    public void aMissingPageShowsItsCodeAndNoServerReportsOneErrorDialog() throws Exception {
        WindReadings readings = Phone.start().getReadings();
        WindRoseCanvas canvas = Phone.choose(3);
        // Waits, up to about ten seconds, for two requests to reach the server and for the shared
        // readings to report status 404.
        Phone.waitFor(() -> Phone.requested.size() == 2 && readings.getStatus() == 404);
        assertTrue(Phone.paint(canvas).contains("Error: 404"));
        assertSame(canvas, Phone.current());

        Phone.server.stop(0);
        Phone.choose(4);
        Phone.waitFor(() -> readings.getStatus() == 52
                            && (readings.getError() != null || Phone.current() instanceof Alert));
        assertTrue(Phone.paint(canvas).contains("Failed (2)"));
        assertTrue(Phone.shown(Alert.class).getString().startsWith("Network failure."));

        // OK on the dialog returns to the canvas, which stays through its next paints.
        Display.getDisplay(Phone.midlet).setCurrent(canvas);
        Phone.shown(WindRoseCanvas.class);
        assertTrue(Phone.paint(canvas).contains("Failed (2)"));
        Thread.sleep(300);
        assertSame(canvas, Phone.current());
    }
}
