package com.lordenex.driver;

/**
 * Plain data holder with public fields plus get_/set_ accessors. lat and lng are stored as int.
 */
public class PLC {

    public String plc;
    public int lat;
    public int lng;
    public boolean gps;
    public int click;
    public String date;

    /**
     * Leaves plc and date null, lat, lng and click 0, and gps false.
     */
    public PLC(){}

    public String get_plc() {
        return plc;
    }
    public void set_plc(String plc) {
        this.plc = plc;
    }
    public int get_lat() {
        return this.lat;
    }

    public void set_lat(int lat) {
        this.lat = lat;
    }

    public int get_lng() {
        return this.lng;
    }

    public void set_lng(int lng) {
        this.lng = lng;
    }

    public boolean get_gps() {
        return this.gps;
    }

    public void set_gps(boolean gps) {
        this.gps = gps;
    }
    public int get_click() {
        return this.click;
    }

    public void set_click(int click) {
        this.click = click;
    }
    public String get_date() {
        return this.date;
    }

    public void set_date(String date) {
        this.date = date;
    }


    /**
     * Arguments come in the order lat, then lng.
     */
    public PLC(String plc, int lat, int lng, boolean gps, int click, String date) {
        this.plc = plc;
        this.lat = lat;
        this.gps = gps;
        this.lng = lng;
        this.click = click;
        this.date = date;
    }

}
