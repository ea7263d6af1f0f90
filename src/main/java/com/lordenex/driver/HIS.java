/*
 * Holds one past order: route summary, start point, a corrected-position flag, driver rating,
 * date, driver, user phone and plate. The values are public fields and are also reached through
 * get_/set_ accessors that read and write them directly.
 */
package com.lordenex.driver;

//历史订单
public class HIS {
	 public String plc;                                     //路线摘要
     /**
      * These are stored as int, so a coordinate with fractional degrees cannot be held without
      * scaling it first.
      */
     public int lat;                                        //起点纬度
     public int lng;                                        //起点经度
     public boolean gps;                                    //是否已纠偏
     public float star;                                     //司机得分
     public String date;                                    //下单日期
     public String driver;                                  //接单司机
     public String mob;                                     //用户手机
     public String taxi;                                    //的士车牌
    
    
	public String get_plc() {
		return plc;
	}
	public void set_plc(String plc) {
		this.plc = plc;
	}
	public boolean get_gps() {
		return gps;
	}
	public void set_gps(boolean gps) {
		this.gps = gps;
	}
	public int get_lat() {
		return lat;
	}
	public void set_lat(int lat) {
		this.lat = lat;
	}
	public int get_lng() {
		return lng;
	}
	public void set_lng(int lng) {
		this.lng = lng;
	}
	public float get_star() {
		return star;
	}
	public void set_star(float star) {
		this.star = star;
	}
	public String get_date() {
		return date;
	}
	public void set_date(String date) {
		this.date = date;
	}
	public String get_driver() {
		return driver;
	}
	public void set_driver(String driver) {
		this.driver = driver;
	}
	public String get_mob() {
		return mob;
	}
	public void set_mob(String mob) {
		this.mob = mob;
	}
	
	public String get_taxi() {
		return taxi;
	}
	public void set_taxi(String taxi) {
		this.taxi = taxi;
	}
	
	
	/**
	 * Leaves every string field null, lat, lng and star at zero, and gps false until they are set.
	 */
	public HIS(){
		 
	}
	
	/**
	 * Arguments follow field order, latitude before longitude. All nine are copied as given, with
	 * no checks.
	 */
	public HIS(String plc,int lat,int lng,boolean gps,float star,String date,String driver,String mob,String taxi) {
		this.plc=plc;
		this.lat=lat;
		this.lng=lng;
		this.gps=gps;
		this.star=star;
		this.date=date;
		this.driver=driver;
		this.mob=mob;
		this.taxi=taxi;
	}
	 

}
