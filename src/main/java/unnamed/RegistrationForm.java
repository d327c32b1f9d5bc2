/*
 * Builds a registration screen whose message gives the number of trial uses left, read from the
 * runsLeft preference with a default of 10. Once that count is zero or below, the message says the
 * copy has expired instead.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Purpose - registration form, shows the remaining trial uses and takes a
 * registration number
 */
public class RegistrationForm extends Form {

    public StringItem messageItem;
    public TextField regField;

    public RegistrationForm(Preferences preferences) {
        super("Register");

        String messageStr;

        if (preferences.getInt("runsLeft", 10) > 0) {
            messageStr = new StringBuffer("This unregistered copy has ").
                         append(preferences.getInt("runsLeft", 10)).
                         append(" more trial uses. To obtain a registration number,").
                         append(" contact registration@example.com.").
                         toString();

        } else {
            messageStr =
                "This unregistered copy has expired." +
                "To obtain a registration number, contact registration@example.com.\n ";
        }

        messageItem = new StringItem(null, messageStr);

        // Takes digits only, at most nine characters; getRegCode returns exactly what was typed,
        // or an empty string if nothing was.
        regField = new TextField("Enter Reg. Number:", "",
                                 9, TextField.NUMERIC);
        append(messageItem);
        append(regField);

    }

    public String getRegCode() {
        return regField.getString();
    }
}
