/*
 * Lets the user edit the line size and three display flags. show() loads the current preferences
 * into the controls and remembers the screen it replaced. commandAction writes the controls back
 * and saves on OK, then returns to that screen on both OK and Cancel. The order of the choices in
 * each group fixes which preference key each index is stored under.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

import gartaVio.WindMidlet;

/**
 * Purpose - get preferences from user
 */
public class PreferencesForm extends Form implements CommandListener {

    public static final Command okCommand = new Command("OK", Command.OK, 1);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public ChoiceGroup lineSizeGroup;
    public ChoiceGroup optionsGroup;
    public Display display;
    public Displayable previous;
    public Preferences preferences;
    public WindMidlet midlet;

    public PreferencesForm(WindMidlet midlet) {
        super("Preferences");

        this.preferences = midlet.getPrefs();
        this.display = Display.getDisplay(midlet);
        this.midlet = midlet;

        // Graphics size preference group

        String[] sizeChoices = new String[]{"Small", "Medium", "Large"};

        // The selected index, from 0 for Small to 2 for Large, is stored as the int graphicsSize.
        lineSizeGroup = new ChoiceGroup("Line Size", Choice.EXCLUSIVE,
            sizeChoices, null);

        append(lineSizeGroup);

        // Display options (NSEW vs. Degrees, Show Gust, Auto Zoom)
        String[] checkboxChoices = new String[]{"Use Degrees, not NSEW",
                                                "Display Gusts",
                                                "Auto Zoom"};

        // Flags 0, 1 and 2 map to the showDegrees, showWGusts and AutoZoom booleans in both show()
        // and commandAction.
        optionsGroup = new ChoiceGroup("Other Options", Choice.MULTIPLE,
            checkboxChoices, null);

        append(optionsGroup);


        // Commands

        addCommand(okCommand);
        addCommand(cancelCommand);

        setCommandListener(this);
    }

    /**
     * Show the form filled with the current preferences
     */
    public void show() {
        lineSizeGroup.setSelectedIndex(preferences.getInt("graphicsSize", 0),
            true);


        boolean flags[] = new boolean[3];
        flags[0] = preferences.getBoolean("showDegrees", false);
        flags[1] = preferences.getBoolean("showWGusts", false);
        flags[2] = preferences.getBoolean("AutoZoom", false);
        optionsGroup.setSelectedFlags(flags);

        // Taken before the switch, so commandAction can return to whatever screen opened the form.
        previous = display.getCurrent();
        display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable d) {
        if (command == okCommand) {
            // Each put calls the preference listeners, so one OK notifies them four times before
            // the save.
            preferences.putInt("graphicsSize",
                lineSizeGroup.getSelectedIndex());

            boolean[] flags = new boolean[3];
            optionsGroup.getSelectedFlags(flags);
            preferences.putBoolean("showDegrees", flags[0]);
            preferences.putBoolean("showWGusts", flags[1]);
            preferences.putBoolean("AutoZoom", flags[2]);
            save();
        }
        // Cancel reaches only this line and leaves the preferences untouched.
        display.setCurrent(previous);
    }

    private void save() {
        try {
            // Passing false still writes, because the puts above marked the preferences dirty;
            // both failure types show the same message.
            preferences.save(false);
        } catch (IOException e) {
            midlet.showError("Error saving preferences.", 0);
        } catch (RecordStoreException r) {
            midlet.showError("Error saving preferences.", 0);
        }
    }
}
