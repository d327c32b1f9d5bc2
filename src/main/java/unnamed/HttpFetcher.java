package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Purpose - Fetches a URL over HTTP, following redirects.
 *
 * To use:
 *
 * 1) Call open(urlSpec, listener) to connect. It returns true if a stream is
 * available.
 *
 * 2) Call getStream() to read the response body.
 *
 * 3) Call close() to disconnect. It is safe to call close() even if the object
 * is already disconnected; it does nothing.
 */
public class HttpFetcher {

    private HttpConnection connection;
    private InputStream stream;
    private Throwable error;
    private int responseCode;
    private WindReadings listener;

    public HttpFetcher() {
    }

    /**
     * Closes the stream and connection, if any, and clears the error.
     */
    public synchronized void close() {

        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                // ignore an exception while closing
            }
            stream = null;
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                // ignore an exception while closing
            }
            connection = null;
        }
        error = null;
    }

    // Returns an exception (if any) that is caught during the fetching of data
    public Throwable getError() {
        return error;
    }

    public InputStream getStream() {
        return stream;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public synchronized boolean open(String urlSpec, WindReadings listener) {

        // close also clears error, so getError reports only this attempt.
        close(); // If there was a previous connection, close it.

        this.listener = listener;

        try {
            if (listener != null) {
                // The listener receives these fixed step codes and raw HTTP response codes through
                // the same setStatus.
                listener.setStatus(WindReadings.CONNECTING);
            }
            connection = connect(urlSpec);
            if (listener != null) {
                listener.setStatus(24);
            }
            // connect has already followed redirects, so this is the final response.
            responseCode = connection.getResponseCode();
            if (listener != null) {
                listener.setStatus(responseCode);
            }
            // Only 200 opens a stream. Any other code leaves the stream null, so open returns
            // false with getError null.
            if (responseCode == HttpConnection.HTTP_OK) {
                if (listener != null) {
                    listener.setStatus(WindReadings.CONNECTED);
                }
                stream = connection.openInputStream();
            }

        } catch (Throwable t) {
            // Catching Throwable records runtime errors too. The stream is assigned last, so open
            // returns false here.
            error = t;
            if (listener != null) {
                listener.setStatus(51);
            }
        }

        return stream != null;
    }

    /**
     * The same headers are sent on every redirect hop. originalUrlSpec is not read.
     */
    public void setHeaders(String originalUrlSpec, HttpConnection connObj) throws
        IOException {

        connObj.setRequestMethod(HttpConnection.GET);
        connObj.setRequestProperty("Accept", "text/html");
        connObj.setRequestProperty("connection", "close");
    }

    public HttpConnection connect(String urlSpec) throws IOException {

        HttpConnection retVal = null;

        String initialUrlSpec = urlSpec;

        while (urlSpec != null) {
            // Kept in connection as well, so close() releases it when a later call here throws.
            connection = retVal = (HttpConnection) Connector.open(
                urlSpec); // throws: IOException

            setHeaders(initialUrlSpec, retVal); // throws: IOException

            if (listener != null) {
                listener.setStatus(21);
            }
            // The headers must be set before this call, because asking for the response code sends
            // the request.
            int resp = retVal.getResponseCode(); // throws : IOException

            if (listener != null) {
                listener.setStatus(resp);
            }
            switch (resp) {
            case HttpConnection.HTTP_MOVED_PERM:
            case HttpConnection.HTTP_MOVED_TEMP:
            case HttpConnection.HTTP_SEE_OTHER:
            case HttpConnection.HTTP_TEMP_REDIRECT:
                if (listener != null) {
                    listener.setStatus(WindReadings.RETRYING);
                }
                urlSpec = retVal.getHeaderField("Location");
                if (urlSpec != null && urlSpec.startsWith("/") == true) {
                    String hostName = retVal.getHost();
                    int port = retVal.getPort();
                    StringBuffer strBuffer = new StringBuffer();
                    strBuffer.append("http://").append(hostName).append(':').
                        append(port).
                        append(urlSpec);
                    urlSpec = strBuffer.toString();
                }
                // Each redirect connection is closed before the next one is opened.
                retVal.close();
                break;

            default:
                // Got final response
                urlSpec = null;
            }
        }

        return retVal;
    }
}
