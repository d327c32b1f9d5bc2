/*
 * Keeps string settings in a hashtable, filled from a record store named "Prefs" when the one
 * shared instance is built and written back by save. Lookups fall back to the MIDlet's application
 * properties and cache what they find. The typed getters and putters all go through the same
 * string table. Every put marks the table dirty and calls each registered PreferenceListener
 * before it returns. The store holds a single record, id 1, laid out as an int count followed by
 * that many name and value pairs written with writeUTF.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Purpose: Preferences are kept as properties, falling back to the MIDlet's
 * application properties, and are persisted in a record store. The values are
 * loaded when the instance is created; call save() to store them.
 */
public class Preferences {

    /**
     * Called in insertion order on every put; a listener added twice is called twice.
     */
    public Vector listeners;
    /**
     * Set true by putString and false by load; while it is false, save(false) writes nothing.
     */
    private boolean dirty;
    private MIDlet midlet;
    private Hashtable values;
    private static Preferences instance;

    /**
     * The MIDlet argument is used only on the first successful call; later calls return the
     * existing instance whatever they pass. If load throws, instance stays null and the next call
     * tries again.
     */
    public static synchronized Preferences getInstance(MIDlet midlet) throws
        IOException, RecordStoreException {
        if (instance == null) {
            instance = new Preferences(midlet);
        }
        return instance;
    }

    private Preferences(MIDlet midlet) throws IOException, RecordStoreException {
        listeners = new Vector();
        values = new Hashtable();
        this.midlet = midlet;
        load();
    }

    /**
     * Get the preference identified by name
     *
     * @param name - the name identifying the property
     * @return - value of the preference if found. Otherwise returns null
     */
    private synchronized String getValue(String name) {
        String result = null;

        Object storedItem = values.get(name);

        // A name missing from the table is looked up in the application properties and, when
        // found, cached. The cached value does not set dirty, so it is written only along with a
        // later put or a flush.
        if (storedItem == null && midlet != null) {

            storedItem = midlet.getAppProperty(name);
            if (storedItem != null) {
                values.put(name, storedItem);
            }
        }

        if (storedItem != null) {
            result = storedItem.toString();
        }

        return result;
    }

    /**
     * Get a boolean value if it exists. Otherwise return the default value.
     * Accepts "true" or 1 as true. Other values are coerced to false
     *
     * @param name - name of the preference
     * @param defaultValue - value returned by default
     * @return - recalled value, if it exists and may be coerced. Otherwise
     * returns the default.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        boolean result = defaultValue;
        String resultStr = getValue(name);

        // Only the exact strings "true" and "1" count as true; any other stored value, such as
        // "TRUE" or "yes", gives false rather than the default.
        if (resultStr != null) {
            if (resultStr.equals("true") || resultStr.equals("1")) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public int getInt(String name, int defaultValue) {
        int result = defaultValue;

        String value = getValue(name);

        // A stored value that is not a plain decimal int, such as "abc" or "2.5", falls back to
        // the default.
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                result = defaultValue;
            }
        }
        return result;
    }

    public String getString(String name, String defaultValue) {
        String result = defaultValue;
        String val = getValue(name);
        if (val != null) {
            result = val.toString();
        }
        return result;
    }

    private synchronized void load() throws IOException, RecordStoreException {
        RecordStore rs = null;
        DataInputStream dis = null;

        // The table is cleared first, so a reload discards any unsaved puts.
        dirty = false;
        values.clear();

        try {
            rs = RecordStore.openRecordStore("Prefs", true);
            // A new store gets an empty record so that it owns record id 1, which save later
            // overwrites with setRecord. The return still runs the finally block that closes the
            // store.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(null, 0, 0);
                return;
            }

            byte[] buf = rs.getRecord(1);
            // An empty record, like the one added above, comes back as null and means no values
            // are saved yet.
            if (buf == null) {
                return;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            dis = new DataInputStream(bais);

            int numValues = dis.readInt();
            String name;
            String value;

            while (numValues-- > 0) {
                name = dis.readUTF();
                value = dis.readUTF();
                values.put(name, value);
            }
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    public synchronized void save(boolean flush) throws IOException,
        RecordStoreException {
        // With flush true the table is written even when nothing changed, which also stores app
        // properties cached by getValue.
        if (!dirty && !flush) {
            return;
        }

        RecordStore rs = null;
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        String key;
        String value;

        try {
            dos.writeInt(values.size());
            Enumeration keys = values.keys();
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = values.get(key).toString();

                dos.writeUTF(key);
                dos.writeUTF(value);
            }
            byte[] bytes = bas.toByteArray();
            // Opened without create, so it depends on load having already made the store and its
            // first record.
            rs = RecordStore.openRecordStore("Prefs", false);
            rs.setRecord(1, bytes, 0, bytes.length);

        } finally {
            try {
                dos.close();
            } catch (Exception e) {
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Store a boolean
     */
    public void putBoolean(String name, boolean value) {
        String val = "false";
        if (value == true) {
            val = "true";
        }
        putString(name, val);
    }

    public void putInt(String name, int value) {
        putString(name, Integer.toString(value));
    }

    public synchronized boolean putString(String name, String value) {
        // Rejects the call only when both name and value are null.
        if (name == null && value == null) {
            return false;
        }

        values.put(name, value);
        dirty = true;
        // Listeners run on the calling thread while the preferences lock is held, before this
        // method returns.
        notifyListeners();
        return true;
    }

    private void notifyListeners() {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((PreferenceListener) listeners.elementAt(i)).onChanged();
        }
    }

    public void addListener(PreferenceListener listener) {
        listeners.addElement(listener);
    }
}
