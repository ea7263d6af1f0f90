/*
 * Holds one driver's record: name, rating, date, phone, vehicle, banci and company, plus a result
 * string. The fields are public but also have matching getters and setters, and the full
 * constructor sets every field except Result, which stays null until setResult is called.
 */
package com.lordenex.driver;

public class DRV {

	public String driver;

	public float star;

	public String date;

	public String mob;
	
	public String taxi;
	
	public String banci;
	
	private String Result;
	
	public String company;

	public DRV() {
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String Result) {
		this.Result = Result;
	}

	public String get_driver() {
		return driver;
	}

	public void set_driver(String driver) {
		this.driver = driver;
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
	
	public String get_banci() {
		return banci;
	}

	public void set_banci(String banci) {
		this.banci = banci;
	}
	
	public String get_company() {
		return company;
	}

	public void set_company(String company) {
		this.company = company;
	}
	
	public DRV(String driver, float star, String date, String mob,String taxi,String banci,String company) {
		this.driver = driver;
		this.star = star;
		this.date = date;
		this.mob = mob;
		
		this.taxi = taxi;
		this.banci = banci;
		
		this.company = company;
	}
}
