/*
 * Plain data holder for one vehicle's reported position and details, each value kept as a String
 * with its own getter and setter.
 */
package com.lordenex.driver;

public class CarPos {
	 /**
	  * Values are stored as given, with no parsing or validation, so numeric fields such as Lat
	  * and Speed stay strings.
	  */
	 private String Result ;     
	 private String CarNo ; 
	 private String Tel ; 
	 private String Lat ; 
	 private String Lon ;   
	 private String LastTime ; 
	 private String Dis ;   
	 private String Speed ;   
	 private String Direct;  
	 private String Drv;
	 private String ver;
		

	 public String getResult() {
		  return Result;
	 }
	 public void setResult(String Result) {
		  this.Result = Result;
	 }
	 
	 
	 public String getDrv() {
		  return Drv;
	 }
	 public void setDrv(String Drv) {
		  this.Drv = Drv;
	 }
	 
	 public String getCarNo() {
		  return CarNo;
	 }
	 public void setCarNo(String CarNo) {
		  this.CarNo = CarNo;
	 }
	 
	 public String getTel() {
		  return Tel;
	 }
	 public void setTel(String Tel) {
		  this.Tel = Tel;
	 }
	 
	 public String getLat() {
		  return Lat;
	 }
	 public void setLat(String Lat) {
		  this.Lat = Lat;
	 }
	 
	 public String getLon() {
		  return Lon;
	 }
	 public void setLon(String Lon) {
		  this.Lon = Lon;
	 }
	 
	 public String getLastTime() {
		  return LastTime;
	 }
	 public void setLastTime(String LastTime) {
		  this.LastTime = LastTime;
	 }
	 
	 public String getDis() {
		  return Dis;
	 }
	 public void setDis(String Dis) {
		  this.Dis = Dis;
	 }
	 
	
	 public String getSpeed() {
		  return Speed;
	 }
	 public void setSpeed(String Speed) {
		  this.Speed = Speed;
	 }
	 
	 public String getDirect() {
		  return Direct;
	 }
	 public void setDirect(String Direct) {
		  this.Direct = Direct;
	 }
	 
	/**
	 * Lists every field except Drv and ver, so those two do not appear in text built from it.
	 */
	@Override
	public String toString() {
		return "Result="+Result+",CarNo="+CarNo+",Tel="+Tel+",Lat="+Lat
				+",Lon="+Lon+",LastTime="+LastTime+",Dis="+Dis+",Speed="+Speed
				+",Direct="+Direct;
	
	}
	/**
	 * The accessors for ver are named setver and getver in lowercase, unlike the capitalized names
	 * of the others, so callers must use these exact names.
	 */
	public void setver(String ver) {
		  this.ver = ver;
	}
	public String getver() {
		  return ver;
	}
	 
}
