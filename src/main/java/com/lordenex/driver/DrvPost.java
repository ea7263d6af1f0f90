/*
 * Plain holder for one record with seven string fields, each read and written through its own
 * accessor pair. toString joins the fields as comma-separated name=value pairs, leaving out Star.
 */
package com.lordenex.driver;

public class DrvPost {
    private String Result;
    private String Post;
    private String Date;
    private String Star;
    private String Place;
    private String DriveTime;
    private String Customer;

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getPost() {
        return Post;
    }

    public void setPost(String post) {
        Post = post;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStar() {
        return Star;
    }

    public void setStar(String star) {
        Star = star;
    }

    public String getPlace() {
        return Place;
    }

    public void setPlace(String place) {
        Place = place;
    }

    public String getDriveTime() {
        return DriveTime;
    }

    public void setDriveTime(String driveTime) {
        DriveTime = driveTime;
    }

    public String getCustomer() {
        return Customer;
    }

    public void setCustomer(String customer) {
        Customer = customer;
    }

    @Override
    public String toString() {
        // Concatenation turns a null field into the word null, so an empty object prints as
        // Result=null,Post=null,Date=null,Place=null,DriveTime=null,Customer=null.
        return "Result=" + this.Result
                + ",Post=" + this.Post
                + ",Date=" + this.Date
                + ",Place=" + this.Place
                + ",DriveTime=" + this.DriveTime
                + ",Customer=" + this.Customer;
    }

}
