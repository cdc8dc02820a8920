// Stand-in for the AMap location SDK's AMapLocation (not served by any registry): a fix read from the system property amap.location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** The setting's format: latitude,longitude,city,address. */
    public static final String SETTING = "amap.location";
    public static final String DEFAULT_SETTING = "39.9087,116.3975,北京市,北京市东城区东长安街";

    private String city = "";
    private String address = "";
    private AMapLocException exception = new AMapLocException(0, "success");

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * The device's position: the amap.location setting, or the default. A malformed setting gives
     * a fix with error code 1.
     */
    public static AMapLocation fromSetting() {
        AMapLocation location = new AMapLocation("lbs");
        String setting = System.getProperty(SETTING, DEFAULT_SETTING);
        String[] parts = setting.split(",", 4);
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.city = parts.length > 2 ? parts[2].trim() : "";
            location.address = parts.length > 3 ? parts[3].trim() : location.city;
        } catch (RuntimeException e) {
            location.exception = new AMapLocException(1, "bad " + SETTING + " setting: " + setting);
        }
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
