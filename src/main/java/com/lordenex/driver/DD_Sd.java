/*
 * Holds one order record as plain string fields, each with a getter and setter, and toString
 * prints every field in one line.
 */
package com.lordenex.driver;

public class DD_Sd {
	/**
	 * Every value is kept as a string, including coordinates, fee and status, so a caller needing
	 * numbers must parse them.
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
	private String iLAT;
	private String iLNG;
	private String iLAT2;
	private String iLNG2;
	private String Typ;
	private String YuYin;
	private String isOK;
	private String CarNo;

	public String getResult() {
		return Result;
	}

	public void setResult(String Result) {
		this.Result = Result;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String Tag) {
		this.Tag = Tag;
	}
	public String getYuYin() {
		return YuYin;
	}

	public void setYuYin(String yuYin) {
		YuYin = yuYin;
	}
	/**
	 * isOK has two accessor pairs, getIsOK/setIsOK and getisOK/setisOK, and both read and write
	 * the same field.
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

	public void setMob(String Mob) {
		this.Mob = Mob;
	}

	public String getPlace() {
		return Place;
	}

	public void setPlace(String Place) {
		this.Place = Place;
	}

	public String getGotoPlace() {
		return GotoPlace;
	}

	public void setGotoPlace(String GotoPlace) {
		this.GotoPlace = GotoPlace;
	}

	public String getNeedTime() {
		return NeedTime;
	}

	public void setNeedTime(String NeedTime) {
		this.NeedTime = NeedTime;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getFee() {
		return Fee;
	}

	public void setFee(String Fee) {
		this.Fee = Fee;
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
	public String getisOK() {
		return isOK;
	}

	public void setisOK(String isOK) {
		this.isOK = isOK;
	}
	
	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String CarNo) {
		this.CarNo = CarNo;
	}
	public String getMob2() {
		return Mob2;
	}

	public void setMob2(String mob2) {
		Mob2 = mob2;
	}

	public String getTyp() {
		return Typ;
	}

	public void setTyp(String typ) {
		Typ = typ;
	}

    /**
     * The text starts with "DD [" rather than the class name; each field prints as name=value,
     * with null fields shown as "null".
     */
    @Override
	public String toString() {
		return "DD [Result=" + Result + ", Tag=" + Tag + ", Mob=" + Mob
				+ ", Mob2=" + Mob2 + ", Place=" + Place + ", GotoPlace="
				+ GotoPlace + ", NeedTime=" + NeedTime + ", Fee=" + Fee
				+ ", ID=" + ID + ", iLAT=" + iLAT + ", iLNG=" + iLNG
				+ ", iLAT2=" + iLAT2 + ", iLNG2=" + iLNG2 + ", Typ=" + Typ
				+ ", YuYin=" + YuYin + ", isOK=" + isOK + ", CarNo=" + CarNo
				+ "]";
	}

}
