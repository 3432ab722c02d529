/*
 * Holds the one open customer visit in the private "transaction" store. checkIn records the
 * visit's id, customer, date and flags, and the getters read them back. checkOut wipes the store,
 * so getStatus turns false again.
 */
package com.rc.sales_pro;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionTransaction {
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public static final String Transaction = "transaction";
    public static final String TransactionID = "transactionID";
    public static final String Customer = "customer";
    public static final String Date = "date";
    public static final String Status = "status";
    public static final String Camera = "camera";
    public static final String Step = "step";

    int mode = 0;

    public SessionTransaction(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(Transaction, mode);
        editor = preferences.edit();
    }

    //function check in
    public void checkIn(String transactionID, String name, String date){
        // Stays the text null when the id is null or shorter than two characters, because length
        // or substring then throws and the catch leaves it unchanged. Such ids therefore never
        // enable the camera.
        String last_id = "null";
        try {
            last_id = transactionID.substring(transactionID.length()-2);
        } catch (Exception e) {
        }

        // camera is enabled when the id ends in 00, 20, 40, 60 or 80
        Boolean camera = false;
        // For example, TRX120 gives 20 and sets camera to true, while TRX125 gives 25 and leaves
        // it false.
        if (last_id.equals("00") || last_id.equals("20") || last_id.equals("40") || last_id.equals("60") || last_id.equals("80")){
            camera = true;
        }

        editor.putString(TransactionID, transactionID);
        editor.putString(Customer, name);
        editor.putString(Date, date);
        editor.putBoolean(Status, true);
        editor.putBoolean(Camera, camera);
        editor.putInt(Step, 1);
        editor.commit();
    }

    //function check out
    public void checkOut(){
        clear();
    }

    //function getTransactionID
    public String getTransactionID(){
        return preferences.getString(TransactionID, null);
    }

    //get customer
    public String getCustomer(){
        // Returns the word not when no visit has been checked in.
        return preferences.getString(Customer ,"not");
    }

    //get date
    public String getDate(){
        return preferences.getString(Date, null);
    }

    //get Status
    public Boolean getStatus(){
        return preferences.getBoolean(Status, false);
    }

    //function get camera
    public Boolean getCamera(){
        return preferences.getBoolean(Camera, false);
    }

    //clear setCamera
    public void setCamera(){
        // Turns the camera flag off and keeps the rest of the visit.
        editor.putBoolean(Camera, false);
        editor.commit();
    }

    //clear all
    public void clear(){
        editor.clear();
        editor.commit();
    }
}
