package unnamed;

import java.io.IOException;

/** Retrieves Wind records, parses them and adds them to a set of readings.
 */
public class WindFetcher implements Runnable {

    private static HttpFetcher store = new HttpFetcher();

    private String url;
    private WindReadings listener; // class that tells of network status


    public WindFetcher(String url, WindReadings listener) {
        this.url = url;
        this.listener = listener;
        new Thread(this).start();
    }

    /**
     * Tries twice, 2 seconds apart. A refusal with no error reports the response code as the
     * status. Only the second failure with an error stores it, which makes the canvas show an
     * error dialog.
     */
    public void run() {
        if (store.open(url, listener)) {
            readRecords();
        } else { // connection failed, so retry
            if (store.getError() == null) {
                listener.setStatus(store.getResponseCode());
            } else {
                listener.setStatus(WindReadings.RETRYING);
            }
            store.close();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignore) {
            }

            if (store.open(url, listener)) {
                readRecords();
            } else {
                if (listener != null) {
                    Throwable err = store.getError();
                    if (err == null) {
                        listener.setStatus(store.getResponseCode());
                    } else {
                        listener.setStatus(52);
                        listener.setError(err);
                    }
                }
                store.close();
            }
        }
    }


    private void readRecords() {
        try {
            WindDataParser parser = new WindDataParser(store.getStream());
            WindRecord rec;
            // Every record and every status change notifies the listeners, so the display repaints
            // as records arrive.
            while ((rec = parser.nextRecord()) != null) {
                listener.add(rec);
                if (listener != null) {
                    listener.setStatus(WindReadings.RECEIVING);
                }
            }

            // at this point we are done: no exceptions, and no more records
            store.close();
            // DONE hides the canvas status box.
            if (listener != null) listener.setStatus(WindReadings.DONE);

        } catch (IOException e) {
            store.close();
            if (listener != null) listener.setStatus(WindReadings.FAILED);
        }
    }


}
