/*
 * Holds one history entry's display values as mutable strings, plus two JSON arrays, a row type,
 * and setters for each. MyExpandableListAdapter reads the name, duration, check-in, check-out,
 * address and type to lay out a child row. Every string starts empty except Image, so the string
 * getters return non-null text until a setter is given null.
 */
package com.rc.sales_pro.Fragment.History;

import org.json.JSONArray;

public class ChildItemsInfo  {


    private String Name = "";
    private String ID = "";
    private String Duration = "";
    private String CheckIn= "";
    private String CheckOut= "";
    private String Address= "";
    private String CheckInAddress= "";
    private String CheckOutAddress= "";
    /**
     * Defaults to the four-character text "null", not a Java null, so an unset image reads as that
     * string rather than a null reference.
     */
    private String Image= "null";
    private String notes= "";
    private String templateName= "";
    /**
     * Unlike the strings, both JSON arrays start as null, so callers of getAttachment or
     * getTemplate get null when no setter has run.
     */
    private JSONArray attachment = null;
    private JSONArray template = null;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * MyExpandableListAdapter lays out type 2 as an address row, with the times hidden and the
     * name in bold; the default 1, or any other value, keeps the check-in and check-out layout.
     */
    int type = 1;

    public String getName() {
        return Name;
    }


    public String getID() {
        return ID;
    }


    public String getDuration() {
        return Duration;
    }


    public String getCheckIn() {
        return CheckIn;
    }


    public String getCheckOut() {
        return CheckOut;
    }

    public String getAddress() {
        return Address;
    }


    public String getCheckInAddress() {
        return CheckInAddress;
    }


    public String getCheckOutAddress() {
        return CheckOutAddress;
    }


    public String getImage() {
        return Image;
    }


    public String getNotes() {
        return notes;
    }

    public String getTemplateName() {
        return templateName;
    }

    public JSONArray getAttachment() {
        return attachment;
    }

    public JSONArray getTemplate() {
        return template;
    }

    /**
     * The adapter calls trim() on name, duration, check-in and check-out, so giving any of those
     * setters null makes that row throw NullPointerException when it is drawn.
     */
    public void setName(String name) {
        Name = name;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public void setCheckIn(String checkIn) {
        CheckIn = checkIn;
    }

    public void setCheckOut(String checkOut) {
        CheckOut = checkOut;
    }

    public void setAddress(String address) {
        Address = address;
    }
    public void setCheckInAddress(String checkInAddress) {
        CheckInAddress = checkInAddress;
    }

    public void setCheckOutAddress(String checkOutAddress) {
        CheckOutAddress = checkOutAddress;
    }


    public void setImage(String image) {
        Image = image;
    }


    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setAttachment(JSONArray attachment) {
        this.attachment = attachment;
    }

    public void setTemplate(JSONArray template) {
        this.template = template;
    }
}
