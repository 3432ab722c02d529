/*
 * Main screen after login. It hosts the fragments (Home, Maps, Transaction, History, Profile) in
 * the container R.id.fragment, with a bottom navigation Home / History / Profile, and opens on
 * Home. It also keeps the "gps" session that Maps and Transaction read: every GPS fix is saved
 * with saveGpsOnline and in the Location table; with GPS off it saves the offline status and
 * opens NoGps.
 */
package com.rc.sales_pro.Fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rc.sales_pro.DB.ModelLocation;
import com.rc.sales_pro.Fragment.History.History;
import com.rc.sales_pro.Fragment.Home.Home;
import com.rc.sales_pro.Fragment.Profile.Profile;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;
import com.rc.sales_pro.NoGps;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

public class Index extends AppCompatActivity implements LocationListener {
    Activity activity=Index.this;
    BottomNavigationView navigation;
    LocationManager locationManager;
    String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.index);
        tag = new FunctionApp().getTAG(activity);

        // GPS off: nothing else starts, NoGps takes over.
        if (!startGps()) return;

        navigation=(BottomNavigationView)findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id=item.getItemId();
                if (id==R.id.nav_home){
                    loadFragment(new Home());
                }else if (id==R.id.nav_history){
                    loadFragment(new History());
                }else if (id==R.id.nav_profile){
                    loadFragment(new Profile());
                }
                return true;
            }
        });

        // Every entry opens on Home, also after a check-out (Transaction passes status, from
        // and transactionID, and its session is already cleared, so Home shows today's list).
        if (savedInstanceState==null){
            loadFragment(new Home());
        }

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    private void loadFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    /**
     * Returns false (and opens NoGps) when the GPS provider is off; otherwise takes the last known
     * fix, if any, and asks for GPS updates.
     */
    private boolean startGps(){
        // The application's service: the locale-wrapped base context would hand out its own instance.
        locationManager=(LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            gpsOff();
            return false;
        }
        Location lastLocation=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation!=null){
            onLocationChanged(lastLocation);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        return true;
    }

    private void gpsOff(){
        new SessionMeneger(activity,"gps").saveOffline();
        new FunctionApp().intentFinish(activity, NoGps.class);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        String latlng=location.getLatitude()+","+location.getLongitude();
        new FunctionApp().addLogD(tag,"location "+latlng);
        new SessionMeneger(activity,"gps").saveGpsOnline(latlng);
        new ModelLocation(activity).saveLocation(latlng);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider) && !isFinishing()){
            gpsOff();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager!=null){
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        LocaleLanguage localeLanguage=new LocaleLanguage(base);
        super.attachBaseContext(ContextWrapper.wrap(base, localeLanguage.getLocale()));
    }
}
