package com.lordenex.driver;

/**
 * 收款记录：一行 mymoney 表。
 */
public class getMoney {

	int gettime;
	String order_no;
	int pay_amount;
	String pay_channel;
	String pay_time;

	public void setGettime(int gettime) {
		this.gettime = gettime;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public void setPay_amount(int pay_amount) {
		this.pay_amount = pay_amount;
	}

	public void setPay_channel(String pay_channel) {
		this.pay_channel = pay_channel;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
}
