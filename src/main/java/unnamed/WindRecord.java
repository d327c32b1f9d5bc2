package unnamed;

/**
 * Wind data record, may contain no data. Contains speed, direction, gust.
 */
public class WindRecord {

    // Wind speed
    private int speed;

    // Wind Direction in Degrees
    private int direction;

    // Wind Gust
    private int gust;

    // Hour of record
    private int hour;

    // Minute of record
    private int minute;

    /**
     * Values are stored as read from the input, with no unit conversion.
     */
    public WindRecord(int speed, int direction, int gust, int hour,
        int minute) {
        this.speed = speed;
        this.direction = direction;
        this.gust = gust;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * All fields set to -1 mark a record that holds no data.
     */
    public WindRecord() {
        this(-1, -1, -1, -1, -1);
    }

    public int getSpeed() {
        return speed;
    }

    public int getGust() {
        return gust;
    }

    public int getDirection() {
        return direction;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
