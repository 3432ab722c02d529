/*
 * Mirrors transaction records received as JSON into the SP_Transaction table, tagging each with
 * the session user ID read at construction. checkTableTransaction is the write entry point: it
 * looks up the record's ID and routes to update when a row exists or to insert otherwise, so a
 * repeated ID overwrites its row instead of adding another. TransactionDetail returns a cursor
 * over one record, and clearData empties the table. backupDatabase copies the raw database file to
 * external storage.
 */
package com.rc.sales_pro.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.SessionMeneger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelTransaction {


    DatabaseAccess databaseAccess;
    SQLiteDatabase readDb;
    SQLiteDatabase writeDb;

    /**
     * Read once in the constructor, so a session change after construction is not seen by later
     * inserts or updates.
     */
    String userId;

    String tableName = "SP_Transaction";

    public ModelTransaction(Context context) {
        databaseAccess = DatabaseAccess.getInstance(context);
        readDb  = databaseAccess.openREAD();
        writeDb = databaseAccess.openWrite();

        SessionMeneger session = new SessionMeneger(context,"user");
        userId = session.getUserID();
    }

    /**
     * Maps JSON keys to columns, renaming some (index to Num, customer to Customer). Every key
     * must be present: a missing key makes get throw JSONException, which is caught here, so
     * nothing is written and only a stack trace is printed.
     */
    private void insert(JSONObject jo) {
        try {
            String id = jo.getString("ID");
            String code = jo.getString("Code");
            // Android's org.json getInt also coerces numeric strings such as "3"; non-numeric text
            // throws.
            int num = jo.getInt("index");
            String customer = jo.getString("customer");
            String address = jo.getString("address");
            String lat = jo.getString("lat");
            String lng = jo.getString("lng");
            String checkIn = jo.getString("checkIn");
            String checkOut = jo.getString("checkOut");
            String remark = jo.getString("remark");
            String remarkSales = jo.getString("remarkSales");
            int status = jo.getInt("status");
            String checkInLatlng = jo.getString("checkIn_latlng");
            String checkInAddress = jo.getString("checkIn_address");
            String checkOutLatlng = jo.getString("checkOut_latlng");
            String checkOutAddress = jo.getString("checkOut_address");
            String radius = jo.getString("Radius");

            ContentValues values = new ContentValues();
            values.put("ID",id);
            values.put("Code", code);
            values.put("Num", num);
            values.put("UserID", userId);
            values.put("Customer", customer);
            values.put("Address", address);
            values.put("Lat", lat);
            values.put("Lng", lng);
            values.put("CheckIn", checkIn);
            values.put("CheckIn_latlng", checkInLatlng);
            values.put("CheckIn_address", checkInAddress);
            values.put("CheckOut", checkOut);
            values.put("CheckOut_latlng", checkOutLatlng);
            values.put("CheckOut_address", checkOutAddress);
            values.put("Status", status);
            values.put("Remark", remark);
            values.put("RemarkSales", remarkSales);
            values.put("Radius", radius);

            // SQLiteDatabase.insert reports a failure by returning -1 instead of throwing, and the
            // log line below is written either way.
            writeDb.insert(tableName, null, values);
            new FunctionApp().addLogD("Database insert","insert id " + id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same key-to-column mapping as insert, except that ID only selects the row and is
     * not rewritten; UserID is overwritten with this instance's user.
     */
    private void update(JSONObject jo) {
        try {
            String id = jo.getString("ID");
            String code = jo.getString("Code");
            int num = jo.getInt("index");
            String customer = jo.getString("customer");
            String address = jo.getString("address");
            String lat = jo.getString("lat");
            String lng = jo.getString("lng");
            String checkIn = jo.getString("checkIn");
            String checkOut = jo.getString("checkOut");
            String remark = jo.getString("remark");
            String remarkSales = jo.getString("remarkSales");
            int status = jo.getInt("status");
            String checkInLatlng = jo.getString("checkIn_latlng");
            String checkInAddress = jo.getString("checkIn_address");
            String checkOutLatlng = jo.getString("checkOut_latlng");
            String checkOutAddress = jo.getString("checkOut_address");
            String radius = jo.getString("Radius");

            ContentValues values = new ContentValues();
            values.put("Code", code);
            values.put("Num", num);
            values.put("UserID", userId);
            values.put("Customer", customer);
            values.put("Address", address);
            values.put("Lat", lat);
            values.put("Lng", lng);
            values.put("CheckIn", checkIn);
            values.put("CheckIn_latlng", checkInLatlng);
            values.put("CheckIn_address", checkInAddress);
            values.put("CheckOut", checkOut);
            values.put("CheckOut_latlng", checkOutLatlng);
            values.put("CheckOut_address", checkOutAddress);
            values.put("Status", status);
            values.put("Remark", remark);
            values.put("RemarkSales", remarkSales);
            values.put("Radius", radius);

            writeDb.update(tableName, values, "ID = ?" , new String[]{id});
            new FunctionApp().addLogD("Database update","update id " + id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller owns the returned cursor and must close it. It has zero rows for an unknown ID,
     * and its columns follow the select order, e.g. index 7 is Status.
     */
    public Cursor  TransactionDetail(String id){
        String sql = "select ID,Num,Customer,Address,Lat,Lng,Remark,Status,Radius from "+tableName+
                     " where ID = ?";
        return readDb.rawQuery(sql, new String[]{id});
    }

    /**
     * Copies the database file byte for byte to PipeSys/sales_pro.db on external storage,
     * overwriting any earlier copy because FileOutputStream truncates. Throws IOException when the
     * source cannot be opened or the copy fails.
     */
    public void backupDatabase()throws IOException
    {
        File f1 = new File("/data/data/com.rc.sales_pro/databases/sales_pro.db");
        FileInputStream inputStream = new FileInputStream(f1);

        String outFileName = Environment.getExternalStorageDirectory() + "/PipeSys/sales_pro.db";

        File direct = new File(Environment.getExternalStorageDirectory(), "PipeSys/sales_pro.db");
        // The mkdirs result is ignored; if the folder cannot be made, opening the output stream
        // below throws FileNotFoundException.
        direct.getParentFile().mkdirs();

        // Both streams are closed however the copy ends.
        try (inputStream; OutputStream outputStream = new FileOutputStream(outFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop; each write copies only the
            // bytes just read, so the final partial chunk is not padded.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();
        }
    }

    /**
     * A missing ID key aborts before any query, so nothing is written.
     */
    public void checkTableTransaction(JSONObject jo){
        try {
            String id = jo.getString("ID");
            String sql = "select ID from "+tableName+" where ID = ?";
            Cursor cursor = readDb.rawQuery(sql, new String[]{id});
            if(cursor.moveToFirst()){
                update(jo);
            }else{
                insert(jo);
            }
            cursor.close();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearData() {
        writeDb.execSQL("delete from " + tableName);
        String sql = "DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + tableName + "'";
        writeDb.execSQL(sql);
    }
}
