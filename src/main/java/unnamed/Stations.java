/*
 * Holds two parallel arrays, station names and data page addresses, in which the same index refers
 * to the same station. getName and getUrl look up by index, and getUrlByName finds the index by
 * name and returns the address at that position.
 */
package unnamed;

/**
 * Purpose - Maps stations to their cities
 */

public final class Stations {

    public static final String[] cityNames = new String[]{
                                             "Milwaukee, WI",
                                             "Kenosha, WI",
                                             "Chicago, IL",
                                             "Muskegon, MI",
                                             "Michigan City, IN",
                                             "Alpena, MI"};

    public static final String[] cityUrls = new String[]{
                                            "http://www.glerl.noaa.gov/metdata/mil/prev3.html",
                                            "http://www.glerl.noaa.gov/metdata/ken/prev3.html",
                                            "http://www.glerl.noaa.gov/metdata/chi/prev3.html",
                                            "http://www.glerl.noaa.gov/metdata/mkg/prev3.html",
                                            "http://www.glerl.noaa.gov/metdata/mcy/prev3.html",
                                            "http://www.glerl.noaa.gov/metdata/apn/prev3.html"};

    public static final String getName(int station) {
        String ret = null;

        // Out-of-range indexes, negative or at least the array length, give null; with six
        // stations, getName(6) returns null.
        if (station >= 0 && station < cityNames.length) {
            ret = cityNames[station];
        }
        return ret;
    }

    public static final String getUrl(int station) {
        String ret = null;

        // The same bounds check as getName, made against the address array.
        if (station >= 0 && station < cityUrls.length) {
            ret = cityUrls[station];
        }
        return ret;
    }

    public static final String getUrlByName(String name) {

        String url = null;

        // A linear search with case-sensitive equals; a name that differs only in case, or a null
        // name, finds nothing and returns null.
        for (int i = 0; i < cityNames.length; i++) {
            if (cityNames[i].equals(name)) {
                url = cityUrls[i];
                break;
            }
        }

        return url;

    }

}
