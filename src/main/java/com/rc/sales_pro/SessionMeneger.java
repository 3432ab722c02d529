/*
 * Keeps login, account, broadcast, locale and GPS state in two private SharedPreferences stores,
 * "user" and "gps", with a setter and getter per value. Each setter writes through the instance's
 * editor and calls commit, so the value is on disk before the method returns. The nameKey given to
 * the constructor fixes which store an instance can use. Login state has two layers: loginToken
 * marks the device as activated for a company, and loginUser marks a signed-in user. logout,
 * clearLoginToken and unlink undo these layers to different depths, and logout and unlink also
 * open another screen.
 */
package com.rc.sales_pro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SessionMeneger {
    /**
     * Used to open the stores and, in logout and unlink, to start the next activity.
     */
    Context context;
    SharedPreferences userPreferences;
    SharedPreferences.Editor userEditor;
    SharedPreferences gpsPreferences;
    SharedPreferences.Editor gpsEditor;

    private static final String LoginToken = "loginToken";
    private static final String LoginUser = "loginUser";

    private static final String DeviceID = "DeviceID";
    private static final String CompanyID = "CompanyID";
    private static final String Branch = "branch";
    private static final String PhoneNumber = "PhoneNumber";
    private static final String Member = "Member";

    private static final String Activation = "activation";
    private static final String BroadcastMessage = "broadcastMessage";

    private static final String UserID = "BranchID";
    private static final String Name = "name";
    private static final String Email = "email";
    private static final String Email1 = "email1";
    private static final String Password = "password";
    private static final String ExpireAccount = "ExpireAccount";
    private static final String Broadcast= "broadcast";
    private static final String ExpireAccount2 = "ExpireAccount2";
    private static final String AutoCheckOut = "AutoCheckOut";
    private static final String VerificationAccount = "VerificationAccount";
    private static final String Locale = "locale";
    private static final String FirebaseToken = "FirebaseToken";

    public static final String GPS_NAME = "gps";
    public static final String Latlng = "latlng";
    public static final String Status = "status";

    public static final String User = "user";

    /**
     * 0 is Context.MODE_PRIVATE, so only this app can read either store.
     */
    int mode = 0;

    /**
     * Opens only the store whose name matches nameKey and leaves the other preferences and editor
     * null. An instance built with GPS_NAME may therefore call only the gps methods, and one built
     * with User only the rest. Any other nameKey leaves both stores null.
     */
    public SessionMeneger(Context context, String nameKey){
        this.context = context;
        if (nameKey.equals(GPS_NAME)){
            gpsPreferences = this.context.getSharedPreferences(GPS_NAME, mode);
            gpsEditor = gpsPreferences.edit();
        }
        if (nameKey.equals(User)){
            userPreferences = this.context.getSharedPreferences(User, mode);
            userEditor = userPreferences.edit();
        }
    }

    //function akun aktif
    public void Acticve(){
        // Written under the boolean key ExpireAccount, which is separate from the expiry date
        // string kept under ExpireAccount2.
        userEditor.putBoolean(ExpireAccount, true);
        userEditor.commit();
    }

    public Boolean getExpire(){
        return userPreferences.getBoolean(ExpireAccount, false);
    }

    public String getExpireAccount(){
        // Returns the date string written by setExpireAccount or loginUser, or an empty string if
        // neither has run.
        return userPreferences.getString(ExpireAccount2, "");
    }

    public void setExpireAccount(String expire){
        userEditor.putString(ExpireAccount2, expire);
        userEditor.commit();
    }

    //function setInActive
    public void InActive(){
        userEditor.putBoolean(ExpireAccount, false);
        userEditor.commit();
    }

    //function getBroadcast
    public String getBroadcastMessage(){
        return userPreferences.getString(BroadcastMessage, "");
    }

    //function set broadcast message
    public void SetBroadcastMessage(String message){
        userEditor.putString(BroadcastMessage, message);
        userEditor.commit();
    }

    //function active broadcast
    public void ActiveBroadcast(){
        userEditor.putBoolean(Broadcast, true);
        userEditor.commit();
    }

    //get active broadcast
    public Boolean getActiveBroadcast(){
        return userPreferences.getBoolean(Broadcast, false);
    }

    //function inActive broadcast
    public void InActiveBroadcast(){
        userEditor.putBoolean(Broadcast, false);
        // Removing the text as well means getBroadcastMessage returns an empty string until a new
        // message is set.
        userEditor.remove(BroadcastMessage);
        userEditor.commit();
    }

    //function verification account
    public void VerificationAccountActive(){
        userEditor.putBoolean(VerificationAccount, true);
        userEditor.commit();
    }

    //function verification account
    public void VerificationAccountInActive(){
        userEditor.putBoolean(VerificationAccount, false);
        userEditor.commit();
    }

    //function get verification account
    public Boolean getVerificationAccount(){
        return userPreferences.getBoolean(VerificationAccount, false);
    }

    //function login
    public void loginToken(String companyID, String branch, String activation, String companyName){
        // Marks the device as activated for a company, and Splash reads LoginToken to choose
        // between the Activation screen and the login path. The company name is kept under a
        // literal key, which getCompanyName must match.
        userEditor.putString(CompanyID, companyID);
        userEditor.putString(Branch, branch);
        userEditor.putString(Activation, activation);
        userEditor.putBoolean(LoginToken, true);
        userEditor.putString("CompanyName", companyName);
        userEditor.commit();
    }

    //function login user
    public void loginUser(String userID, String name, String email, String auto_out, String expire, String deviceID){
        // LoginUser is the flag Splash checks to skip the Login screen and open Index. The user id
        // is stored under the key text BranchID.
        userEditor.putBoolean(LoginUser, true);

        userEditor.putString(UserID, userID);
        userEditor.putString(Name, name);
        userEditor.putString(Email, email);
        userEditor.putString(ExpireAccount2, expire);
        userEditor.putString(AutoCheckOut, auto_out);
        userEditor.putString(DeviceID, deviceID);
        userEditor.commit();
    }

    //function member login
    public void member(String email, String password, String phone){
        userEditor.putBoolean(Member, true);
        userEditor.putString(Email1, email);
        // the password is not stored (and one stored before is removed): nothing reads it back
        userEditor.remove(Password);
        userEditor.putString(PhoneNumber, phone);
        userEditor.commit();
    }

    //function get member
    public Boolean getMember(){
        return userPreferences.getBoolean(Member, false);
    }

    //function clear login token
    public void clearLoginToken(){
        // Empties every key of the user store, including locale, Firebase token and member data,
        // but does not touch the gps store.
        userEditor.clear();
        userEditor.commit();
    }

    //function logout
    public void logout(){
        // Only the user-level values are dropped, and LoginToken and the company data stay, so the
        // next launch goes to Login rather than Activation. Putting null for a string key removes
        // that key, so the getters fall back to their defaults.
        userEditor.putBoolean(LoginUser, false);
        userEditor.putString(UserID, null);
        userEditor.putString(Name, null);
        userEditor.putString(Email, null);
        userEditor.commit();

        // NEW_TASK lets the activity start from a Context that may not be an Activity. CLEAR_TOP
        // drops the screens above an existing Login instance.
        Intent i = new Intent(context, com.rc.sales_pro.Login.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    //function unlink
    public void unlink(){
        // Unlike logout, this wipes the whole user store first, so LoginToken reads false and
        // Splash sends the next launch to Activation.
        clearLoginToken();
        Intent i = new Intent(context, com.rc.sales_pro.Activation.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    //function clear member
    public void clearMember(){
        userEditor.putBoolean(Member, false);
        userEditor.putString(Email1, null);
        // Null removes the key, so getPassword returns an empty string afterwards.
        userEditor.putString(Password, null);
        userEditor.commit();
    }

    //function get all value login
    public Boolean getLoginToken(){
        return userPreferences.getBoolean(LoginToken, false);
    }

    public Boolean getLoginUser(){
        return userPreferences.getBoolean(LoginUser, false);
    }

    public String getCompanyID(){
        return userPreferences.getString(CompanyID, null);
    }

    public String getBranch(){
        return userPreferences.getString(Branch, null);
    }

    public String getCompanyName(){
        // The default applies only while loginToken has never stored a company name.
        return userPreferences.getString("CompanyName", "Example Company");
    }

    public String getDeviceID(){
        return userPreferences.getString(DeviceID, null);
    }

    public String getActivation(){
        return userPreferences.getString(Activation, null);
    }

    public String getAoutoCheckOut(){
        // Returns the string 0 when neither loginUser nor updateAutoCheckOut has stored a value.
        return userPreferences.getString(AutoCheckOut, "0");
    }

    public String getUserID(){
        return userPreferences.getString(UserID, null);
    }

    public String getName(){
        return userPreferences.getString(Name, null);
    }

    public String getEmail(){
        return userPreferences.getString(Email, null);
    }

    public String getEmail1(){
        return userPreferences.getString(Email1, "");
    }

    public String getPassword(){
        return userPreferences.getString(Password, "");
    }

    public String getPhoneNumber(){
        return userPreferences.getString(PhoneNumber, "");
    }

    public String getLocale(){
        // Falls back to US when setLocale has not run or clearLoginToken has emptied the store.
        return userPreferences.getString(Locale, "US");
    }

    public String getFirebaseToken(){
        return userPreferences.getString(FirebaseToken, null);
    }

    //function update auto checkout
    public void updateAutoCheckOut(String auto_out){
        userEditor.putString(AutoCheckOut, auto_out);
        userEditor.commit();
    }

    //function update firebase token
    public void updateFirebaseToken(String token){
        userEditor.putString(FirebaseToken, token);
        userEditor.commit();
    }

    //function set locale
    public void setLocale(String lang){
        userEditor.putString(Locale, lang);
        userEditor.commit();
    }

    //function clearGps
    public void clearGps(){
        gpsEditor.clear();
        gpsEditor.commit();
    }

    //function save gps when user online
    public void saveGpsOnline(String lat_long){
        // Status 1 marks the stored position as current. saveOffline later sets it to 0 but keeps
        // the last latlng.
        gpsEditor.putString(Latlng, lat_long);
        gpsEditor.putInt(Status, 1);
        gpsEditor.commit();
    }

    //function when user off line or turn off gps
    public void saveOffline(){
        gpsEditor.putInt(Status, 0);
        gpsEditor.commit();
    }

    //function getLatlng gps
    public String getLatlng(){
        // Returns an empty string before the first saveGpsOnline or after clearGps, and logs the
        // value on each call.
        String latlng = gpsPreferences.getString(Latlng, "");
        String loc = "GPS ";
        new FunctionApp().addLogD(loc, "latlng anda "+ latlng);
        return latlng;
    }

    //function getStatusGps
    public int getStatusGps(){
        // Returns 0 both for offline and for a store that has never been written.
        return gpsPreferences.getInt(Status, 0);
    }

}
