package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Purpose - read records of wind data. Example record: 
 *
 * --- Previous 3 Hourly Great Lakes Meteorological Observations 
 *
 * --- Michigan City Station, IN 
 *
 * HR DA BAR |TEMP | DEW TRB | VSBY |  WIND DIR | SPEED | G| MX SPD | MN SPD 
 * | WAVE HGT/PD/DIR | WATER TEMP | LVL 
 * 12 17 1004 | 68 | 66 | 38 | 0.00.5 | 155 | 11 | C | | | C | | | 
 */
public class WindDataParser {
	private WindTokenReader reader;
	private boolean first;

	public WindDataParser(InputStream in) throws IOException {
		this.first = true;
		reader = new WindTokenReader(in);
	}

	public WindRecord nextRecord() throws IOException {
		return readRecord();
	}

	/**
	 * Each call continues from where the previous one stopped in the stream. The "---Previous"
	 * header is searched for only on the first call. Returns null when the input ends; a read
	 * error is thrown.
	 */
	private WindRecord readRecord() throws IOException {
		// Read 3 hourly Great Lakes Meteorological Observations

		int next = 0;
		// Records are found by a number equal to the device's current year. Input whose year field
		// is any other value yields no record.
		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);
		if(first){
			if(!reader.findToken("---Previous")){
				return null;
			}
			first=false;
		}

		// Skip ahead to the current year
		while (next != year && next != -1) {
			next = reader.nextInt();
		}

		// -1 means the input ended before the current year was found
		if (next == -1) {
			return null;
		}

		// skip the field after the year
		reader.nextInt();

		// Read the time as hhmm

		int t = reader.nextInt();
		if (t == -1) {
			return null;
		}
		// For example 1250 gives hr 12 and min 50.
		int hr = t / 100;
		int min = t % 100;

		t = reader.nextInt();
		if (t == -1) {
			return null;
		}

		int speed = t;
		// read direction
		t = reader.nextInt();
		int direction = t;

		// read gust

		t = reader.nextInt();
		if (t == -1) {
			return null;
		}
		int gust = t;

		// skip the max speed
		reader.nextInt();

		return new WindRecord(speed, direction, gust, hr, min);
	}
}
