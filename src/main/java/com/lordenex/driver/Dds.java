/*
 * Holds one record as a plain bean: string fields for addresses, wav, time and coordinates, int
 * fields for ids and counters, and a short read flag. The fields are package-private, so classes
 * in this package can read them without the accessors. toString prints all twenty fields on one
 * line for logging.
 */
package com.lordenex.driver;

public class Dds {

    /**
     * pid and time are strings here, whereas DbDds.insert takes them as long, so moving a record
     * between the two needs a conversion.
     */
    String wav;
    String time;
    String pid;
    String addr1;
    String addr2;
    //纬度
    String lat;
    //经度
    String lng;
    //起点纬度
    String qdlat;
    //起点经度
    String qdlng;
    String ossUrl;
    String mob;
    /**
     * Taxi and TaxiMob start with a capital letter, unlike the other fields, and setTaxi and
     * setTaxiMob write to these exact names.
     */
    String Taxi;
    String TaxiMob;
    /**
     * The int fields and the short isread default to 0, so an unset value reads the same as a
     * stored zero.
     */
    int uid;
    int dis;
    int gettime;
    int fuwu;
    short isread;
    int tid;
    int mTag;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getWav() {
        return wav;
    }

    public void setWav(String wav) {
        this.wav = wav;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddr1() {
        return addr1;
    }

    public void setAddr1(String addr1) {
        this.addr1 = addr1;
    }

    public String getAddr2() {
        return addr2;
    }

    public void setAddr2(String addr2) {
        this.addr2 = addr2;
    }

    public short getIsread() {
        return isread;
    }

    public void setIsread(short isread) {
        this.isread = isread;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public int getDis() {
        return dis;
    }

    public void setDis(int dis) {
        this.dis = dis;
    }

    public String getTaxi() {
        return Taxi;
    }

    public void setTaxi(String taxi) {
        this.Taxi = taxi;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getGettime() {
        return gettime;
    }

    public void setGettime(int gettime) {
        this.gettime = gettime;
    }

    public String getQdlat() {
        return qdlat;
    }

    public void setQdlat(String qdlat) {
        this.qdlat = qdlat;
    }

    public String getQdlng() {
        return qdlng;
    }

    public void setQdlng(String qdlng) {
        this.qdlng = qdlng;
    }

    public int getFuwu() {return fuwu;}

    public void setFuwu(int fuwu) {this.fuwu = fuwu;}

    public int getTid() {return tid;}

    public void setTid(int tid) {this.tid = tid;}

    public int getmTag() {return mTag;}

    public void setmTag(int mTag) {this.mTag = mTag;}

    public String getOssUrl() {return ossUrl;}

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public String getTaxiMob() {return TaxiMob;}

    public void setTaxiMob(String taxiMob) {TaxiMob = taxiMob;}

    @Override
    public String toString() {
        // String values are wrapped in single quotes and numbers are not, so a null pid prints as
        // pid='null' and an unset uid as uid=0.
        return "Dds{" +
                "pid='" + pid + '\'' +
                ", wav='" + wav + '\'' +
                ", time='" + time + '\'' +
                ", addr1='" + addr1 + '\'' +
                ", addr2='" + addr2 + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", qdlat='" + qdlat + '\'' +
                ", qdlng='" + qdlng + '\'' +
                ", mob='" + mob + '\'' +
                ", Taxi='" + Taxi + '\'' +
                ", TaxiMob='" + TaxiMob + '\'' +
                ", ossUrl='" + ossUrl + '\'' +
                ", uid=" + uid +
                ", dis=" + dis +
                ", gettime=" + gettime +
                ", fuwu=" + fuwu +
                ", isread=" + isread +
                ", tid=" + tid +
                ", mTag=" + mTag +
                '}';
    }
}
