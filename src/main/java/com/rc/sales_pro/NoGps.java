/*
 * Holds the user on this screen while the GPS provider is off. A button opens the system location
 * settings, and on return the provider is checked again; if it is on, this screen is replaced by
 * Index through FunctionApp.intentFinish. Back moves the task to the background instead of closing
 * the screen.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.rc.sales_pro.Fragment.Index;

public class NoGps extends AppCompatActivity implements View.OnClickListener {
    Activity activity;
    View rootView;
    String tag;
    Button settingsButton;
    Context context;

    /**
     * Any exception, such as a missing location service, is printed and the screen stays.
     */
    private void checkStatus() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                FunctionApp functionApp = new FunctionApp();
                functionApp.intentFinish(activity, Index.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one TurnOnGps uses, so the check runs whenever the user returns
        // from settings, whatever the result code.
        if (requestCode == 1) {
            checkStatus();
        }

    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    private void TurnOnGps() {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
    }

    @Override
    public void onClick(View v) {
        if (v == settingsButton) {
            TurnOnGps();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_gps);
        activity = this;
        context = this;
        rootView = getWindow().getDecorView().getRootView();
        FunctionApp functionApp = new FunctionApp();
        tag = functionApp.getTAG(activity);
        settingsButton = (Button) rootView.findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(this);
        new FunctionApp().GoogleAnalityct(activity, tag);
    }
}
