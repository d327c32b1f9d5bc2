/*
 * Checks that pressing Trial on a fresh in-memory store opens the station list and leaves runsLeft
 * at 9, one fewer than the default of 10.
 */
package unnamed;

import javax.microedition.lcdui.List;

import org.junit.Test;

import gartaVio.WindMidlet;

import static org.junit.Assert.assertEquals;

public class TrialTest {

    @Test
    public void trialTakesOneUseAndOpensTheStationList() throws Exception {
        WindMidlet midlet = Phone.start();
        midlet.commandAction(WindMidlet.trialCommand, Phone.shown(RegistrationForm.class));
        assertEquals("Get wind info for:", Phone.shown(List.class).getTitle());
        assertEquals(9, midlet.getPrefs().getInt("runsLeft", 10));
    }
}
