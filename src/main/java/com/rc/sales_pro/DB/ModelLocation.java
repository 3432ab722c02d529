/*
 * Keeps a log of device positions in the Location table, plus a date mark stored in shared
 * preferences named after that table. The constructor gets read and write handles from the shared
 * DatabaseAccess instance, so every method can be used right after construction. saveLocation
 * appends a row only when the position text differs from the newest stored row, which
 * getLastLocation reads. getCurrentLocation returns all rows as JSON, and clearData empties the
 * table. setDate and getDate store and read a yyyy-MM-dd string that is separate from the table.
 */
package com.rc.sales_pro.DB;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.SessionMeneger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelLocation {

    DatabaseAccess databaseAccess;
    SQLiteDatabase readDb;
    SQLiteDatabase writeDb;


    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Context context;

    int openMode = Context.MODE_PRIVATE;
    String tableName = "Location";


    public ModelLocation(Context context) {
        databaseAccess = DatabaseAccess.getInstance(context);
        readDb  = databaseAccess.openREAD();
        writeDb = databaseAccess.openWrite();

        SessionMeneger session = new SessionMeneger(context,"user");
        session.getUserID();

        this.context = context;
        prefs   = context.getSharedPreferences(tableName, openMode);
        prefsEditor = prefs.edit();
    }

    public void clearData() {
        writeDb.execSQL("delete from " + tableName);
        // When LocationID is AUTOINCREMENT, deleting the table's SQLITE_SEQUENCE row resets the
        // counter, so the next insert starts again at 1.
        String sql = "DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + tableName + "'";
        writeDb.execSQL(sql);
    }

    /**
     * Builds {"status":true,"data":[{"Latlng":...},...]} with rows in query order, or
     * {"status":false} when the table is empty; only the Latlng column reaches the output.
     */
    public String getCurrentLocation() {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        String sql = "select LocationID,Latlng,Date from " + tableName;
        Cursor cursor = readDb.rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {
                jo.put("status", true);
                for(int k = 0; k < cursor.getCount(); k++){
                    cursor.moveToPosition(k);
                    cursor.getString(0);
                    String Latlng = cursor.getString(1);
                    cursor.getString(2);

                    JSONObject data = new JSONObject();
                    data.put("Latlng", Latlng);
                    ja.put(data);
                }
                jo.put("data", ja);
            } else {
                jo.put("status", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jo.toString();
    }

    public String getDate(){
        return prefs.getString("date", null);
    }

    /**
     * Returns the Latlng of the row with the highest LocationID, or a single space when the table
     * is empty, so the first real position given to saveLocation never matches it.
     */
    public String getLastLocation() {
        String Latlng = " ";
        String sql = "select Latlng from " + tableName + " order by LocationID desc LIMIT 1";
        Cursor cursor = readDb.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            cursor.moveToPosition(0);
            Latlng = cursor.getString(0);
        }
        cursor.close();
        return Latlng;
    }

    public void saveLocation(String latlng) {
        // Second-precision timestamp in the device's default time zone and locale.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        // Only consecutive repeats are skipped: a position equal to an older, non-newest row is
        // still stored. A null latlng throws NullPointerException here.
        if (!latlng.equals(getLastLocation())) {
            String sql = "insert into " + tableName + " (Latlng,Date) values(?,?)";
            writeDb.execSQL(sql, new Object[]{latlng, date});
            new FunctionApp().addLogD("DB", "save location ");
        } else {
            new FunctionApp().addLogD("DB", "save location tidak disave");
        }
    }

    /**
     * commit writes synchronously, and the same editor is reused across calls.
     */
    public void setDate() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        prefsEditor.putString("date", date);
        prefsEditor.commit();
    }

}
