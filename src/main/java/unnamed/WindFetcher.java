/*
 * Fetches wind records over the network on a background thread and feeds them into a WindReadings
 * set. The constructor starts a thread that runs run(), which opens the URL through a single
 * static HttpFetcher shared by every instance. If the open fails, run() reports a status, closes
 * the fetcher, waits two seconds and makes exactly one more attempt. After a successful open,
 * readRecords parses records from the stream into the readings and closes the fetcher.
 */
package unnamed;

import java.io.IOException;

/** Retrieves Wind records, parses them and adds them to a set of readings.
 */
public class WindFetcher implements Runnable {

    /**
     * Static, so all WindFetcher instances use this one fetcher.
     */
    private static HttpFetcher httpFetcher = new HttpFetcher();

    private String url;
    private WindReadings listener; // class that tells of network status


    public WindFetcher(String url, WindReadings listener) {
        this.url = url;
        this.listener = listener;
        // Starting the thread here means the fetch begins as soon as the object is built.
        new Thread(this).start();
    }

    public void run() {
        if (httpFetcher.open(url, listener)) {
            readRecords();
        } else { // connection failed, so retry
            // With no error recorded, the fetcher's response code becomes the status; with an
            // error, RETRYING is shown before the second attempt.
            if (httpFetcher.getError() == null) {
                listener.setStatus(httpFetcher.getResponseCode());
            } else {
                listener.setStatus(WindReadings.RETRYING);
            }
            httpFetcher.close();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignore) {
            }

            if (httpFetcher.open(url, listener)) {
                readRecords();
            } else {
                if (listener != null) {
                    Throwable err = httpFetcher.getError();
                    if (err == null) {
                        listener.setStatus(httpFetcher.getResponseCode());
                    } else {
                        listener.setStatus(52);
                        listener.setError(err);
                    }
                }
                httpFetcher.close();
            }
        }
    }


    private void readRecords() {
        try {
            WindDataParser parser = new WindDataParser(httpFetcher.getStream());
            WindRecord rec;
            while ((rec = parser.nextRecord()) != null) {
                listener.add(rec);
                if (listener != null) {
                    listener.setStatus(WindReadings.RECEIVING);
                }
            }

            // at this point we are done: no exceptions, and no more records
            httpFetcher.close();
            if (listener != null) listener.setStatus(WindReadings.DONE);

        } catch (IOException e) {
            httpFetcher.close();
            if (listener != null) listener.setStatus(WindReadings.FAILED);
        }
    }


}
