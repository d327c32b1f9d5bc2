package javax.microedition.lcdui;

import java.util.Vector;

/** Test support: the commands that a screen offers, as MicroEmulator keeps them. */
public class Commands {

    public static String labels(Displayable screen) {
        Vector commands = screen.getCommands();
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < commands.size(); i++) {
            labels.append(i == 0 ? "" : " ").append(((Command) commands.elementAt(i)).getLabel());
        }
        return labels.toString();
    }
}
