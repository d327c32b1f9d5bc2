/*
 * Exercises the registration form on one program start, shared by every test through the static
 * midlet and prefs. It covers the trial offer on a fresh store and the expired offer once runsLeft
 * reaches 0. It also covers refusal of typed numbers and validateRegNumber's length, digit and
 * checksum rules.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Commands;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import gartaVio.WindMidlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegistrationTest {

    static WindMidlet midlet;
    static Preferences prefs;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
        prefs = midlet.getPrefs();
    }

    @Test
    public void firstStartOffersTenTrialUsesAndExpiredOffersOnlyRegister() throws Exception {
        RegistrationForm first = Phone.shown(RegistrationForm.class);
        // indexOf above 0 requires the phrase to sit after some leading text, not at the very
        // start.
        assertTrue(first.messageItem.getText().indexOf("has 10 more trial uses") > 0);
        assertEquals("Trial Register", Commands.labels(first));

        prefs.putInt("runsLeft", 0);
        // Re-running startup with runsLeft at 0 must build a new form. The wait below compares
        // against the first instance, so the old form cannot satisfy it.
        midlet.initialize();
        Phone.waitFor(() -> Phone.current() instanceof RegistrationForm && Phone.current() != first);
        RegistrationForm form = Phone.shown(RegistrationForm.class);
        assertTrue(form.messageItem.getText().startsWith("This unregistered copy has expired."));
        assertEquals("Exit Register", Commands.labels(form));
    }

    @Test
    public void wrongOrEmptyNumberIsRefusedAndNothingStored() throws Exception {
        RegistrationForm form = Phone.shown(RegistrationForm.class);
        for (String typed : new String[]{"123456789", ""}) {
            form.regField.setString(typed);
            midlet.commandAction(WindMidlet.registerCommand, form);
            assertEquals("Invalid Reg. Number", Phone.shown(Alert.class).getTitle());
            assertEquals("", prefs.getString("RegNum", ""));
            // Putting the form back on the display, as dismissing the alert would, lets the next
            // typed value go through the same path.
            Display.getDisplay(midlet).setCurrent(form);
            Phone.shown(RegistrationForm.class);
        }
    }

    @Test
    public void numbersOfWrongLengthOrWithNonDigitsOrWrongChecksumFail() {
        assertFalse(midlet.validateRegNumber("12345678"));
        assertFalse(midlet.validateRegNumber("1234567890"));
        assertFalse(midlet.validateRegNumber("12345678a"));
        // Nine digits pass the length and digit checks, so this case can only fail on the
        // checksum.
        assertFalse(midlet.validateRegNumber("000000000"));
        // A stored number that fails is wiped, so the next start asks again.
        prefs.putString("RegNum", "12345678");
        assertFalse(midlet.validateRegNumber(""));
        assertEquals("", prefs.getString("RegNum", ""));
    }
}
