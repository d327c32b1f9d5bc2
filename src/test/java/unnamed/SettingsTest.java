/*
 * Checks the settings form on a canvas showing the first station. OK stores the line size and
 * option flags and redraws, while Cancel stores nothing. AutoZoom narrows the waterfall's bearing
 * labels to the span the readings use.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import gartaVio.WindMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest {

    static Preferences prefs;

    @BeforeClass
    public static void start() throws Exception {
        // Directions 250, 225 and 210 all lie between south and west, while the second station's
        // 20 and 355 straddle north.
        Phone.pages.put(Phone.path(0), Phone.page("2200 12 250 16 13", "2130 11 225 15 12", "2100 10 210 14 11"));
        Phone.pages.put(Phone.path(1), Phone.page("2200 15 20 21 16", "2130 14 355 19 15"));
        prefs = Phone.start().getPrefs();
        Phone.choose(0);
        Phone.loaded(3);
    }

    /**
     * Opens the form from the canvas and sets the line-size choice and option flags without
     * confirming. Per the asserts, the line-size index lands in graphicsSize, and the first and
     * third flags land in showWGusts and AutoZoom.
     */
    static PreferencesForm settings(int lineSize, boolean... options) throws Exception {
        Phone.midlet.commandAction(WindMidlet.settingsCommand, Phone.shown(WindRoseCanvas.class));
        PreferencesForm form = Phone.shown(PreferencesForm.class);
        form.lineSizeGroup.setSelectedIndex(lineSize, true);
        form.optionsGroup.setSelectedFlags(options);
        return form;
    }

    static List<String> labels() throws Exception {
        return Phone.labels(Phone.shown(WindRoseCanvas.class));
    }

    @Test
    public void okStoresTheSettingsAndRedrawsAndCancelStoresNothing() throws Exception {
        PreferencesForm form = settings(2, true, true, false);
        form.commandAction(PreferencesForm.okCommand, form);
        assertEquals(Arrays.asList("180", "270", "0", "90", "180"), labels());
        assertEquals(2, prefs.getInt("graphicsSize", 0));
        assertTrue(prefs.getBoolean("showWGusts", false));

        form = settings(0, false, false, true);
        form.commandAction(PreferencesForm.cancelCommand, form);
        assertEquals(Arrays.asList("180", "270", "0", "90", "180"), labels());
        assertEquals(2, prefs.getInt("graphicsSize", 0));
        assertTrue(prefs.getBoolean("showDegrees", false));
        assertFalse(prefs.getBoolean("AutoZoom", false));
    }

    @Test
    public void autoZoomNarrowsTheWaterfallToTheBearingsInUse() throws Exception {
        PreferencesForm form = settings(0, false, false, true);
        form.commandAction(PreferencesForm.okCommand, form);
        Phone.choose(0);
        Phone.loaded(3);
        // Five labels 22.5 degrees apart, from S at 180 to W at 270, span the bearings 210 to 250.
        assertEquals(Arrays.asList("S", "SSW", "SW", "WSW", "W"), labels());
        // Readings on both sides of north.
        Phone.choose(1);
        Phone.loaded(2);
        assertEquals(Arrays.asList("NW", "NNW", "N", "NNE", "NE"), labels());
    }
}
