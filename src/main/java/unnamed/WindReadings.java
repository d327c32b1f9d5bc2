package unnamed;

import java.util.Vector;

/** Data structure for wind records. Useful for storing data while
 * allowing GUI to know when new data becomes available.
 */
public class WindReadings {

    public static final int INIT = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    public static final int RECEIVING = 4;
    public static final int FAILED = 5;
    /**
     * DONE is 0, and any status other than DONE shows the canvas status box.
     */
    public static final int DONE = 0;
    public static final int RETRYING = 6;

    public WindRecord[] readings; // the ordered set of records

    public Vector listeners = new Vector(); // listeners for any new records

    public int latestIndex = -1; // the index of the latest record
    public int count = 0; // total amount of records

    private int status = INIT;
    private Throwable error; // indicates network error

    public WindReadings(int initialCapacity) {
        readings = new WindRecord[initialCapacity];
    }


    // GETTERS ////////////////////////////////////////////////////////////////

    public synchronized int getStatus() {
        return status;
    }

    public synchronized void setStatus(int n) {
        status = n;
        notifyListeners();
    }

    /**
     * n must be below getCount(); higher indexes can hold old records from before clear, or none.
     */
    public synchronized int getDirection(int n) {
        return readings[n].getDirection();
    }

    public synchronized int getSpeed(int n) {
        return readings[n].getSpeed();
    }

    public synchronized int getHour(int n) {
        return readings[n].getHour();
    }

    public synchronized int getMinute(int n) {
        return readings[n].getMinute();
    }

    public synchronized int getGust(int n) {
        return readings[n].getGust();
    }

    public synchronized int getCount() {
        return count;
    }

    // API ////////////////////////////////////////////////////////////////////

    public synchronized void add(WindRecord reading) {
        // Grows by 10 at a time when full.
        if (count >= readings.length) {
            grow(10); // grow by 10
        }
        readings[count] = reading;
        count++;
        // Listeners run while this lock is held, on the thread that called add.
        notifyListeners();
    }

    /** Clears this set of readings.
     */
    public synchronized void clear() {
        // Only resets the count; old records stay in the array until add overwrites them, and no
        // listener is notified.
        count = 0;
    }

    private void grow(int min) {
        if (min > 0) {
            WindRecord[] backup;
            int size = readings.length;
            backup = readings;
            readings = new WindRecord[size + min];
            for (int i=0; i<readings.length; i++) {
                if (i < size) readings[i] = backup[i]; // the old, smaller array
            }
        }
    }

    private void notifyListeners() {
        int length = listeners.size();
        for (int i=0; i<length; i++) {
            ((PreferenceListener)listeners.elementAt(i)).onChanged();
        }
    }

    public void addListener(PreferenceListener listener) {
        listeners.addElement(listener);
    }

    public void setError(Throwable t) {
        error = t;
    }

    public Throwable getError() {
        return error;
    }
}
