/*
 * Checks that state survives a restart. A child JVM makes the first start in a file-backed store
 * under a temporary home, picks the first station, turns showDegrees on and exits. This JVM then
 * starts on the same home and expects one trial use gone, the saved station loaded with bearings
 * in degrees, and a stored URL fetched as given.
 */
package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import gartaVio.WindMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RestartTest {

    static final String OWN_PAGE = "http://www.glerl.noaa.gov/own/page.html";

    /** The first start, in a JVM of its own: Trial, Milwaukee, a setting changed, then Exit. */
    public static void main(String[] args) throws Exception {
        Phone.start("file");
        Phone.choose(0);
        Phone.midlet.getPrefs().putBoolean("showDegrees", true);
        Phone.midlet.commandAction(WindMidlet.exitCommand, Phone.current());
        System.exit(0);
    }

    @Test
    public void exitSavesAndTheNextStartResumesTheSavedStation() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // The child runs main with the same java binary and class path, and its output is kept in
        // first-start.log under the temporary home.
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                RestartTest.class.getName()).redirectErrorStream(true)
                .redirectOutput(new File(home, "first-start.log")).start();
        assertEquals(0, first.waitFor());

        // Pointing user.home at the same directory lets this start read what the child saved.
        System.setProperty("user.home", home.getPath());
        Phone.pages.put(Phone.path(0), Phone.page("2200 12 250 16 13", "2130 11 245 15 12"));
        WindMidlet midlet = Phone.start("file");
        RegistrationForm form = Phone.shown(RegistrationForm.class);
        assertTrue(form.messageItem.getText(), form.messageItem.getText().indexOf("has 9 more trial uses") > 0);
        midlet.commandAction(WindMidlet.trialCommand, form);
        WindRoseCanvas canvas = Phone.shown(WindRoseCanvas.class);
        Phone.loaded(2);
        assertEquals(Arrays.asList("180", "270", "0", "90", "180"), Phone.labels(canvas));

        // A stored URL, the older way to keep a station, is fetched as it is.
        midlet.getPrefs().putString("LocString2", "");
        midlet.getPrefs().putString("LocString", OWN_PAGE);
        Phone.pages.put("/own/page.html", Phone.page("2200 15 20 21 16"));
        midlet.commandAction(WindMidlet.trialCommand, form);
        Phone.loaded(3);
        // Through the proxy each request names the whole address, so the last request equals the
        // stored URL.
        assertEquals(OWN_PAGE, Phone.requested.get(Phone.requested.size() - 1));
    }
}
