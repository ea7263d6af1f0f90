/*
 * Holds one record as seventeen String fields with a getter and setter for each. No method
 * validates, parses or converts a value, so the coordinates stay as text and any field never set
 * is null. toString joins every field into one bracketed line.
 */
package com.lordenex.driver;

public class DD {

	/**
	 * Every field starts null and keeps exactly the string a setter passes, whether empty or null.
	 */
	private String Result;
	private String Tag;
	private String Mob;
	private String Mob2;
	private String Place;
	private String GotoPlace;
	private String NeedTime;
	private String Fee;
	private String ID;
	/**
	 * iLAT/iLNG and iLAT2/iLNG2 form two coordinate pairs kept as raw strings, so callers must
	 * parse them before doing any arithmetic.
	 */
	private String iLAT;
	private String iLNG;
	private String iLAT2;
	private String iLNG2;
	private String PinChe;
	private String YuYin;
	private String isOK;
	private String CarNo;

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public String getYuYin() {
		return YuYin;
	}

	public void setYuYin(String yuYin) {
		YuYin = yuYin;
	}

	/**
	 * getIsOK/setIsOK and getisOK/setisOK further down read and write the same isOK field, so a
	 * value set through either pair is seen by both.
	 */
	public String getIsOK() {
		return isOK;
	}

	public void setIsOK(String isOK) {
		this.isOK = isOK;
	}

	public String getMob() {
		return Mob;
	}

	public void setMob(String mob) {
		Mob = mob;
	}

	public String getPlace() {
		return Place;
	}

	public void setPlace(String place) {
		Place = place;
	}

	public String getGotoPlace() {
		return GotoPlace;
	}

	public void setGotoPlace(String gotoPlace) {
		GotoPlace = gotoPlace;
	}

	public String getNeedTime() {
		return NeedTime;
	}

	public void setNeedTime(String needTime) {
		NeedTime = needTime;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getFee() {
		return Fee;
	}

	public void setFee(String fee) {
		Fee = fee;
	}

	public String getiLAT() {
		return iLAT;
	}

	public void setiLAT(String iLAT) {
		this.iLAT = iLAT;
	}

	public String getiLNG() {
		return iLNG;
	}

	public void setiLNG(String iLNG) {
		this.iLNG = iLNG;
	}

	public String getiLAT2() {
		return iLAT2;
	}

	public void setiLAT2(String iLAT2) {
		this.iLAT2 = iLAT2;
	}

	public String getiLNG2() {
		return iLNG2;
	}

	public void setiLNG2(String iLNG2) {
		this.iLNG2 = iLNG2;
	}

	/**
	 * Second accessor pair for isOK, sharing the field with getIsOK and setIsOK.
	 */
	public String getisOK() {
		return isOK;
	}

	public void setisOK(String isOK) {
		this.isOK = isOK;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	public String getMob2() {
		return Mob2;
	}

	public void setMob2(String mob2) {
		Mob2 = mob2;
	}

	public String getPinChe() {
		return PinChe;
	}

	public void setPinChe(String pinChe) {
		PinChe = pinChe;
	}

	@Override
	public String toString() {
		// String concatenation prints a null field as the text "null", so an unset Fee appears as
		// "Fee=null".
		return "DD [Result=" + Result + ", Tag=" + Tag + ", Mob=" + Mob
				+ ", Mob2=" + Mob2 + ", Place=" + Place + ", GotoPlace="
				+ GotoPlace + ", NeedTime=" + NeedTime + ", Fee=" + Fee
				+ ", ID=" + ID + ", iLAT=" + iLAT + ", iLNG=" + iLNG
				+ ", iLAT2=" + iLAT2 + ", iLNG2=" + iLNG2 + ", PinChe="
				+ PinChe + ", YuYin=" + YuYin + ", isOK=" + isOK + ", CarNo="
				+ CarNo + "]";
	}

}
