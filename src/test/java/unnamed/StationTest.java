/*
 * Checks that choosing a station saves its name and parses its page, and that a redirect from the
 * server is followed to the page it names.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StationTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.pages.put(Phone.path(0), Phone.page("2200 12 250 16 13", "2130 11 245 15 12"));
        // The relative Location is answered by the same local server.
        Phone.pages.put(Phone.path(1), "302 /moved/ken.html");
        Phone.pages.put("/moved/ken.html", Phone.page("2200 15 20 21 16"));
        Phone.start();
    }

    @Test
    public void choosingAStationSavesItsNameAndLoadsItsReadings() throws Exception {
        Phone.choose(0);
        WindReadings readings = Phone.loaded(2);
        assertEquals("Milwaukee, WI", Phone.midlet.getPrefs().getString("LocString2", ""));
        // Records keep the page's newest-first order, so index 1 is the 21:30 row with bearing
        // 245.
        assertEquals(12, readings.getSpeed(0));
        assertEquals(245, readings.getDirection(1));
        assertEquals(21, readings.getHour(1));
        assertEquals(30, readings.getMinute(1));
    }

    @Test
    public void aRedirectIsFollowedToTheFinalPage() throws Exception {
        Phone.choose(1);
        assertEquals(20, Phone.loaded(1).getDirection(0));
    }
}
