/*
 * Turns sensor readings into display strings: CO2, relative humidity and temperature values inside
 * fixed ranges are returned as text, and anything outside is returned as "OL".
 */
package com.prireRel;

public class DataFormatting {
    public static final String  OverLoad = "OL";
    public static final String Celsius = "\u00B0C";
    public static final String Fahrenheit = "\u00B0F";

    public static String getCO2_ValueFormatted(int value)
    {
        // Bounds are inclusive: 5000 gives "5000", while 5001 or -1 gives "OL".
        if ((value >= 0) && (value <= 5000))
            return Integer.toString(value);
        return OverLoad;
    }

    public static String getCO2_FloatValueFormatted(float value){
        if ((value >= 0) && (value <= 5000))
            return Float.toString(value);
        return OverLoad;
    }

    public static String getRH_ValueFormatted(float value){
        // Example: 45.67 rounds to 45.7 and gives "45.7". 4.9 gives "OL".
        if ((value >= 5) && (value <= 95))
            return Float.toString(arrondir(value, 1));
        return OverLoad;
    }

    public static String getT_ValueFormatted(float value, String unit)
    {
        // Any unit other than Celsius uses the Fahrenheit range. 14 to 140 °F matches -10 to 60
        // °C. The unit must not be null.
        if (unit.equals(Celsius)) {
            if ((value >= -10) && (value <= 60))
                return Float.toString(arrondir(value, 1));
        } else {
            if ((value >= 14) && (value <= 140))
                return Float.toString(arrondir(value, 1));
        }
        return OverLoad;
    }

    private static float arrondir(float valeur, int s) {
        double puissance = Math.pow(10.0, s);
        // The float is widened to double. Example: 45.67 * 10 = 456.7, which rounds to 457 and
        // divides back to 45.7.
        return (float) (Math.round((valeur * puissance)) / puissance);
    }
}
