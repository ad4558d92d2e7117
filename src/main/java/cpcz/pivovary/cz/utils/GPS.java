/*
 * Computes the great-circle distance between two coordinates given in degrees, using the haversine
 * formula. It formats the result in metres, or in kilometres with a comma as the decimal
 * separator.
 */
package cpcz.pivovary.cz.utils;

public class GPS
{
    private static double haversineMeters(double lat1, double lon1, double lat2, double lon2)
    {
        final double EARTH_RADIUS_MILES = 3958.75;
        final double TO_METERS = 1609.0;

        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);

        double u = Math.sin(dLat/2);
        double v = Math.sin(dLon/2);

        double calculation = u * u + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * v * v;

        // The radius of 3958.75 miles times 1609 m per mile gives an effective Earth radius of
        // about 6,369,629 m.
        return Math.atan2(Math.sqrt(calculation), Math.sqrt(1.0 - calculation)) *
                2.0 * EARTH_RADIUS_MILES * TO_METERS;
    }

    public static String getDistanceWithMetric(double lat1, double lon1, double lat2, double lon2)
    {
        Long result = Math.round(haversineMeters(lat1,lon1,lat2,lon2));

        // Distances under 1000 m are shown whole, so 850 gives "850 m".
        if(result < 1000) return result + " m";

        String km = String.valueOf(result);
        // The last three digits are split off from the kilometres and only the first two of them
        // are kept. So 12345 gives "12,34 km" and 1000 gives "1,00 km".
        km = km.substring(0, km.length() - 3) + "," + km.substring(km.length() - 3, km.length() - 1) + " km";
        return km;
    }
}
