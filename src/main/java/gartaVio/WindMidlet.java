/*
 * Runs a wind-reading app on an MIDP device. On first start it loads stored preferences and builds
 * a wind-rose canvas, then shows either a registration form or a station choice. The station is
 * read from preferences in loadLocation or picked from a list, and a station found there creates a
 * WindFetcher that fills the shared WindReadings. A single commandAction handles the commands from
 * the canvas, the list and the registration form, matching the shared static Command objects by
 * identity. Preferences are saved when a station is selected and on exit.
 */
package gartaVio;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.WindRoseCanvas;
import unnamed.WindFetcher;
import unnamed.WindReadings;
import unnamed.PreferencesForm;
import unnamed.Stations;
import unnamed.Preferences;
import unnamed.RegistrationForm;

public class WindMidlet extends MIDlet implements CommandListener
{

  private Display display;
  private List locationList;
    private RegistrationForm registerForm;
  private WindReadings readings;
    private WindRoseCanvas mainScreen;
  private WindFetcher fetcher;
  private PreferencesForm settingsScreen;
  private Preferences prefs;
  /**
   * These Command instances are shared, and commandAction tells them apart by reference, so
   * screens must add these same objects rather than new ones with equal labels.
   */
  public static final Command exitCommand = new Command("Exit", 
      Command.EXIT, 1);
  public static final Command selectCommand = new Command("Select", 
      Command.OK, 1);
  public static final Command settingsCommand = 
      new Command("Settings", Command.SCREEN, 2);
  public static final Command locationCommand = 
      new Command("Location", Command.SCREEN, 2);
    public static final Command trialCommand = 
      new Command("Trial", Command.SCREEN, 1);
    public static final Command registerCommand = 
      new Command("Register", Command.SCREEN, 1);

  public void startApp() throws MIDletStateChangeException {
    // display is null only before the first start, so a resume after pauseApp just repaints the
    // canvas instead of rebuilding the screens.
    if(display == null)
      initialize();
    else
        mainScreen.repaint();
  }

  public void initialize()
  {
    display = Display.getDisplay(this);
    try {
      prefs = Preferences.getInstance(this);
    }catch(javax.microedition.rms.RecordStoreException e){
      showError("Trouble with the record store.", 0);
    }catch(java.io.IOException e){
      showError("trouble reading data from the record store.", 0);
    }
    readings = new WindReadings(37);
      mainScreen = new WindRoseCanvas(this);
    mainScreen.addCommand(this.exitCommand);
    mainScreen.addCommand(settingsCommand);
    mainScreen.addCommand(locationCommand);
    mainScreen.setCommandListener(this);
      // The canvas becomes current first, so it sits underneath the registration form or location
      // list that may replace it below.
      display.setCurrent(mainScreen);
      // An empty argument means only a stored RegNum can pass. Trial is offered while runsLeft
      // (default 10) is above zero; otherwise Exit takes its place.
      if (!validateRegNumber("")) {
        registerForm = new RegistrationForm(prefs);
        if (prefs.getInt("runsLeft", 10) > 0) {
            registerForm.addCommand(trialCommand);
        } else {
            registerForm.addCommand(this.exitCommand);
        }
        registerForm.addCommand(registerCommand);
        registerForm.setCommandListener(this);
        display.setCurrent(registerForm);
      } else {
        loadLocation();
      }
  }

    private void loadLocation() {
      System.out.println("entering loadLocation()");
      System.out.println(prefs.getString("LocString", "bleh"));
      System.out.println(prefs.getString("LocString2", "bleh"));
      // Sources are tried in order: a saved station name, then a raw URL string, then a legacy
      // numeric index. A station name that Stations does not know falls back to the list.
      if (!prefs.getString("LocString2", "").equals("")) {
          String url;
          url = Stations.getUrlByName(prefs.getString("LocString2", ""));
          if (url == null) {
              showLocationList();
          } else {
              fetcher = new WindFetcher(url, readings);
              display.setCurrent(mainScreen);
          }
      } else if (!prefs.getString("LocString", "").equals("")) {
          fetcher = new WindFetcher(prefs.getString("LocString", ""), readings);
          display.setCurrent(mainScreen);
      } else if ((prefs.getInt("Location", -1) != -1) && (prefs.getInt("Location", -1) != 4)) {
        System.out.println("an old number found");
          String url;
          int loc = prefs.getInt("Location", 2);
          if(loc > 4) loc = loc - 1;
          url = Stations.getUrl(loc);
          fetcher = new WindFetcher(url, readings);
          display.setCurrent(mainScreen);
      } else {
          showLocationList();
      }
    }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      // Destruction started by the system goes through the same save path as the Exit command.
      exitApp();
  }

    // Checks a 9-digit registration number (or the stored 8-digit one) against its checksum digits.
    public boolean validateRegNumber(String regNum) {
        boolean valid = true;
        int mode = 1;
        int checksum = 314;
        byte[] regNumVector = new byte[9];
        // A stored RegNum overrides the argument. Its 8 characters omit the fourth typed digit, so
        // rebuilding repeats stored character 3: r0r1r2r4r5r6r7r8 becomes r0r1r2r4r4r5r6r7r8.
        // Positions 4 to 8 are restored, and position 3, which mode 0 never checks, holds a copy.
        if (!prefs.getString("RegNum", "").equals("")) {
            if (prefs.getString("RegNum", "").length() == 8) {
                regNum = prefs.getString("RegNum", "").substring(0, 4) + prefs.getString("RegNum", "").substring(3, 8);
                mode = 0;
            } else {
                // A stored value of the wrong length fails; the argument is still parsed but
                // cannot make the result valid.
                valid = false;
            }
        }
        if (regNum.length() == 9) {
            for(int i = 0; i < 9; i++) {
                try {
                    // A non-digit fails the check and counts as 0, so the arithmetic below still
                    // runs.
                    regNumVector[i] = Byte.parseByte(regNum.substring(i, i+1));
                } catch(NumberFormatException e) {
                    valid = false;
                    regNumVector[i] = 0;
                }
            }
                // Three 3-bit groups, each an XOR of chosen digits masked with 7, are packed as
                // (g1<<6)+(g2<<3)+g3 and compared with checksum. For example, groups 1, 2, 3 give
                // 64+16+3 = 83.
                if((short)((((regNumVector[0] ^ regNumVector[4] ^ regNumVector[7]) & 7) << 6)
                + (((regNumVector[1] ^ regNumVector[5] ^ regNumVector[8]) & 7) << 3)
                + ((regNumVector[2] ^ regNumVector[6]) & 7)) != checksum) {
                    valid = false;
                }
            // A freshly typed number also needs digit 3, lowered once for each of digits 5 and 6
            // above 7, to equal (d0^d5^d8)&7. For example, d0=1, d5=8, d8=2 with d6 at most 7
            // gives 11&7 = 3, so the typed digit 3 must be 4.
            if(mode != 0) {
                if(regNumVector[5] > 7) regNumVector[3]--;
                if(regNumVector[6] > 7) regNumVector[3]--;
                if(regNumVector[3] != (byte)((regNumVector[0] ^ regNumVector[5] ^ regNumVector[8]) & 7)) {
                    valid = false;
                }
            } else {
                // A stored number passes only while runsLeft is exactly 8, the value
                // registerCommand writes on success.
                if(prefs.getInt("runsLeft", 10) != 8) {
                    valid = false;
                }
            }
        } else {
            valid = false;
        }
        // Any failure clears the RegNum preference, so the next start shows the registration form
        // again.
        if (!valid) {
            prefs.putString("RegNum", "");
        }
        return valid;
    }

  public void commandAction(Command command, Displayable displayable) {
    if(command == this.exitCommand) {
      exitApp();
    }else if(command == settingsCommand){
      if(settingsScreen == null)
        settingsScreen = new PreferencesForm(this);
      settingsScreen.show();
    }else if(command == selectCommand ||
      command == List.SELECT_COMMAND){
      // Old station data are cleared before a new fetcher starts filling the same WindReadings.
      readings.clear();
      // The name goes under LocString2, the first source loadLocation checks. It is saved at once,
      // so the choice persists without waiting for exit.
      prefs.putString("LocString2", Stations.getName(locationList.getSelectedIndex()));
      String url = Stations.getUrl(locationList.getSelectedIndex());
      fetcher = new WindFetcher(url, readings);
      display.setCurrent(mainScreen);
      try {
        prefs.save(false);
      }catch(javax.microedition.rms.RecordStoreException e){
        showError("Trouble with the record store.", 0);
      }catch(java.io.IOException e){
        showError("trouble writing data to the record store.", 0);
      }
    }else if(command == locationCommand){
      showLocationList();
        } else if (command == trialCommand) {
            // Each trial start uses up one run while runsLeft is between 1 and 15.
            if ((prefs.getInt("runsLeft", 10) <= 15) && (prefs.getInt("runsLeft", 10) >= 1)) {
                prefs.putInt("runsLeft", prefs.getInt("runsLeft", 10) - 1);
            } else {
                exitApp();
            }
            loadLocation();
        } else if (command == registerCommand) {
            if (validateRegNumber(registerForm.getRegCode())) {
                // The stored form keeps characters 0–2 and 4–8 and drops the fourth;
                // validateRegNumber rebuilds nine digits from it on later starts.
                prefs.putString("RegNum", registerForm.getRegCode().substring(0,3).concat(
                        registerForm.getRegCode().substring(4,9)));
                // A runsLeft of 8 marks the registered state that mode 0 of validateRegNumber
                // requires.
                prefs.putInt("runsLeft", 8);
                loadLocation();
            } else {
                Alert alert = new Alert("Invalid Reg. Number",
                    "The registration number you entered is invalid. Please retry or email help@appsupport.example for help.",
                    null, AlertType.WARNING);
                // The warning stays until dismissed, then returns to the registration form that
                // was current.
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, display.getCurrent());
            }
        }
  }

  private void showLocationList(){
    // The list is built once and then reused, so it keeps its last selection between visits.
    if(locationList == null){
      locationList = new List("Get wind info for:", List.IMPLICIT, Stations.cityNames, null);
      locationList.addCommand(selectCommand);
      locationList.addCommand(this.exitCommand);
      locationList.setCommandListener(this);
    }
    display.setCurrent(locationList);
  }

  public void showError(String msg, int timeout){
    Alert alert = new Alert("Error!", msg, null, AlertType.ERROR);
    // A timeout of 0 means the alert waits to be dismissed. Afterwards the display returns to
    // whatever was current when the alert was raised.
    if(timeout != 0)
      alert.setTimeout(timeout);
    else
    {
      alert.setTimeout(Alert.FOREVER);
    }
    display.setCurrent(alert, display.getCurrent());
  }

  public Preferences getPrefs()
  {
    return prefs;
  }

  public WindReadings getReadings()
  {
    return readings;
  }

  public void exitApp()
  {
    // Preferences are written before notifyDestroyed. A save failure raises an alert, but the exit
    // still proceeds.
    try {
      prefs.save(false);
    }catch(java.io.IOException e){
      showError("Error saving preferences.", 0);
    }catch(javax.microedition.rms.RecordStoreException e){
      showError("Error saving preferences.", 0);
    }
    notifyDestroyed();
  }
}
