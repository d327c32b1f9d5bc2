/*
 * Feeds pages to WindDataParser and flattens each record to "hour:minute speed direction gust". It
 * checks that tags split words and decimals round. It also checks that rows of another year and
 * pages without the dashed header give nothing, and that read errors propagate.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WindDataParserTest {

    /**
     * Only rows carrying the current year are kept, so pages are built with it.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    static List<String> records(InputStream page) throws Exception {
        WindDataParser parser = new WindDataParser(page);
        List<String> records = new ArrayList<>();
        // nextRecord returning null ends the page.
        for (WindRecord r; (r = parser.nextRecord()) != null; ) {
            records.add(r.getHour() + ":" + r.getMinute() + " " + r.getSpeed() + " " + r.getDirection() + " " + r.getGust());
        }
        return records;
    }

    static List<String> records(String page) throws Exception {
        return records(new ByteArrayInputStream(page.getBytes("UTF-8")));
    }

    @Test
    public void tagsSeparateWordsAndDecimalsRoundByTheirFirstDigit() throws Exception {
        // 12.5 rounds up to 13 and 14.49 down to 14, since only the first decimal digit counts.
        assertEquals("[12:50 13 90 14]", records("<p><b>----Previous</b> 3 Hourly</p><table><tr><td>" + YEAR
                + "</td><td>351</td><td>1250</td><td>12.5</td><td>90</td><td>14.49</td><td>9</td></tr></table>").toString());
        // Negatives round away from zero on 5: -0.5 gives -1 and -0.4 gives 0.
        assertEquals("[12:50 5 -1 0]", records("----Previous 3 " + YEAR + " 351 1250 5 -0.5 -0.4 9").toString());
    }

    @Test
    public void rowsOfAnotherYearAreSkippedAndAPageWithNoHeaderGivesNoRecord() throws Exception {
        String rows = (YEAR - 1) + " 351 1200 5 100 6 7\n" + YEAR + " 351 1100 8 200 9 10\n";
        // Minutes print unpadded, so 11:00 appears as 11:0.
        assertEquals("[11:0 8 200 9]", records("----Previous 3 Hourly\n" + rows).toString());
        assertEquals("[]", records("Previous 3 Hourly\n" + rows).toString());
        // The word right after the header is read as data.
        assertEquals("[11:0 8 200 9]", records("----Previous " + YEAR + " 351 1100 8 200 9 10").toString());
    }

    @Test(expected = IOException.class)
    public void aReadErrorInThePageIsThrownNotTakenForItsEnd() throws Exception {
        // The trailing space completes the last word before the second stream throws, so the
        // exception has to surface from nextRecord.
        records(new SequenceInputStream(new ByteArrayInputStream(("----Previous 3 " + YEAR + " 351 1100 8 200 9 10 ").getBytes("UTF-8")),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                }));
    }
}
