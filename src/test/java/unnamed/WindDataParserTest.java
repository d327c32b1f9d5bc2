package unnamed;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WindDataParserTest {

    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    static List<String> records(String page) throws Exception {
        WindDataParser parser = new WindDataParser(new ByteArrayInputStream(page.getBytes("UTF-8")));
        List<String> records = new ArrayList<>();
        for (WindRecord r; (r = parser.nextRecord()) != null; ) {
            records.add(r.getHour() + ":" + r.getMinute() + " " + r.getSpeed() + " " + r.getDirection() + " " + r.getGust());
        }
        return records;
    }

    @Test
    public void tagsSeparateWordsAndDecimalsRoundByTheirFirstDigit() throws Exception {
        assertEquals("[12:50 13 90 14]", records("<p><b>----Previous</b> 3 Hourly</p><table><tr><td>" + YEAR
                + "</td><td>351</td><td>1250</td><td>12.5</td><td>90</td><td>14.49</td><td>9</td></tr></table>").toString());
    }

    @Test
    public void rowsOfAnotherYearAreSkippedAndAPageWithNoHeaderGivesNoRecord() throws Exception {
        String rows = (YEAR - 1) + " 351 1200 5 100 6 7\n" + YEAR + " 351 1100 8 200 9 10\n";
        assertEquals("[11:0 8 200 9]", records("----Previous 3 Hourly\n" + rows).toString());
        assertEquals("[]", records("Previous 3 Hourly\n" + rows).toString());
    }
}
