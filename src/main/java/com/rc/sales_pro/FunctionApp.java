/*
 * Stateless helpers that callers reach through a fresh instance for each call; the only shared
 * value is the logo path, written by file_download and read by getImageStorage. setDisabled and
 * setEnable are meant to bracket a network request: the first locks a form and shows its progress
 * view, the second unlocks it and hides the progress view. cancelIntent and successIntent end a
 * screen started for a result, and intentFinish replaces the current screen. The image helpers
 * decode and rotate a picture, shrink it, stamp text on it and encode it as Base64 for upload.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Helpers shared by every screen: dialogs, screen changes, form locking, device ids, date texts,
 * images and logs.
 */
public class FunctionApp {

    // The company logo is kept in one file, written by file_download and read by getImageStorage.
    private static final String logoFile = "SalesPro/company_logo.png";

    /**
     * Holds no fields, so nothing carries over from one call to the next.
     */
    public FunctionApp() {
    }

    public static class EmailValidator {
        private static final String EMAIL_PATTERN =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        private Pattern pattern;

        public EmailValidator() {
            pattern = Pattern.compile(EMAIL_PATTERN);
        }

        public boolean validate(String email) {
            // matches() needs the whole string to fit, not just a part of it.
            return pattern.matcher(email).matches();
        }
    }

    //log
    public void addLogD(String tag, String message) {
        Log.d(tag, message);
    }

    public void addLogE(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The simple class name, e.g. "Activation", serves as the log tag and as the screen name in
     * GoogleAnalityct.
     */
    public String getTAG(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    /**
     * No analytics service is reachable, so the screen view is only written to the log.
     */
    public void GoogleAnalityct(Activity activity, String tag) {
        addLogD("GoogleAnalytics", "screen view : " + tag);
    }

    //intent
    public void intentFinish(Activity activity, Class<?> cls) {
        // Passes an empty Bundle so that the three-argument form always has extras to add.
        intentFinish(activity, cls, bundleNull());
    }

    /**
     * Runs on the UI thread, because Splash calls it from a worker thread.
     */
    public void intentFinish(final Activity activity, final Class<?> cls, final Bundle bundle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, cls);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // Starting the new screen before finishing this one removes the caller from the
                // back stack.
                activity.finish();
            }
        });
    }

    /**
     * The caller is not finished, so it receives the outcome in onActivityResult with requestCode.
     */
    public void intentResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public Bundle bundleNull() {
        return new Bundle();
    }

    /**
     * The caller's onActivityResult reads the boolean "status" from the extras, so it is always
     * set: false here, true in successIntent.
     */
    public void cancelIntent(Intent intent, Activity activity) {
        intent.putExtra("status", false);
        // The result must be set before finish for the caller to receive it.
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }

    public void successIntent(Intent intent, Activity activity) {
        intent.putExtra("status", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public void anim_enter(Activity activity) {
        activity.overridePendingTransition(R.anim.mytransition, R.anim.mytransition2);
    }

    //alert
    public void alertError(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        builder.setTitle("Error");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Differs from alertError only in the title: this one is localized from R.string.information,
     * while alertMessage below has no title at all.
     */
    public void alertInformation(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        builder.setTitle(activity.getString(R.string.information));
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public void alertMessage(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Reads "message", "VersionName" and "url" from the JSON; "Update" opens the url, or the
     * store page of this app when there is none.
     */
    public void alertUpdate(final Activity activity, JSONObject jo) {
        // Missing keys fall back to the defaults given here, so a reply that carries only a flag
        // still produces a dialog.
        String message = jo.optString("message", "A new version of the application is available.");
        String versionName = jo.optString("VersionName", "");
        String url = jo.optString("url", "");
        if (url.isEmpty()) {
            url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        final String link = url;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        builder.setTitle(versionName.isEmpty() ? "Update" : "Update " + versionName);
        builder.setMessage(message);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The link is handed to whatever app handles ACTION_VIEW for it, such as a browser
                // or the store app.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    //form lock
    /**
     * Disables every view inside layout and shows the progress view ll_progresbar of root, if root
     * has one.
     */
    public void setDisabled(boolean status, ViewGroup layout, View root) {
        // Only descendants of layout change; the layout itself keeps its enabled state. Calling
        // with false enables the children and leaves the progress view as it is.
        setChildren(layout, !status);
        View progress = root.findViewById(R.id.ll_progresbar);
        if (progress != null && status) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void setEnable(boolean status, ViewGroup layout, View root) {
        setChildren(layout, status);
        View progress = root.findViewById(R.id.ll_progresbar);
        // setEnable(false) disables the children and also leaves the progress view untouched, so
        // only true hides it.
        if (progress != null && status) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the tree depth-first, so views nested at any depth get the same enabled value.
     */
    private void setChildren(ViewGroup layout, boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildren((ViewGroup) child, enabled);
            }
        }
    }

    //device
    public String DeviceID(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            id = "0";
        }
        return id;
    }

    /**
     * "0" when the IMEI cannot be read (no READ_PHONE_STATE, or Android 10 and later).
     */
    public String imei(Activity activity) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE this throws SecurityException. It is only logged, and the
            // check below turns the missing value into "0".
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            addLogD("imei", e.toString());
        }
        if (imei == null || imei.isEmpty()) {
            imei = "0";
        }
        return imei;
    }

    public String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, so callers can concatenate or send it without a null
            // check.
            return "";
        }
    }

    public int color(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }

    //text
    /**
     * Takes the date before the first space ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") and gives it
     * as "d MMMM yyyy" in the activity's language, e.g. "5 January 2020". Text that is not such a
     * date comes back as the part before the space.
     */
    public String conversionDate(String date, Activity activity) {
        // date must not be null, since trim is called on it. For "2020-01-05 08:30:00" only
        // "2020-01-05" is parsed.
        String day = date.trim();
        if (day.contains(" ")) {
            day = day.substring(0, day.indexOf(" "));
        }
        // The activity's resource locale, so the month names follow the language that
        // attachBaseContext applied.
        Locale locale = activity.getResources().getConfiguration().locale;
        try {
            // Parsing uses Locale.US so the digits parse whatever the device language is. The
            // default parser is lenient, so "2020-13-01" rolls over to January 2021 instead of
            // failing.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day);
            return new SimpleDateFormat("d MMMM yyyy", locale).format(d);
        } catch (ParseException e) {
            return day;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" or "HH:mm:ss" becomes "HH:mm"; null, "null" or "" becomes "-"; other
     * text comes back unchanged.
     */
    public String conversionTime(String time) {
        // "null" is included because JSON nulls read with getString arrive as that text.
        if (time == null || time.equals("null") || time.isEmpty()) {
            return "-";
        }
        String clock = time.trim();
        if (clock.contains(" ")) {
            // Keeps the text after the last space. For "2020-01-05 08:30:15" that is "08:30:15",
            // which becomes "08:30".
            clock = clock.substring(clock.lastIndexOf(" ") + 1);
        }
        try {
            Date d = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(clock);
            return new SimpleDateFormat("HH:mm", Locale.US).format(d);
        } catch (ParseException e) {
            // The untrimmed input comes back on failure, e.g. "08:30" without seconds is returned
            // unchanged.
            return time;
        }
    }

    public String checkTimeNull(String time) {
        if (time == null || time.equals("null") || time.isEmpty()) {
            return "-";
        }
        return time;
    }

    public String checkNull(String text) {
        // Unlike checkTimeNull, an empty string stays empty and null becomes "" rather than "-".
        if (text == null || text.equals("null")) {
            return "";
        }
        return text;
    }

    public String getMonth(int month) {
        // The value is padded as given with no offset: 3 gives "03" and 12 gives "12".
        return String.format(Locale.US, "%02d", month);
    }

    public String getDay(int day) {
        return String.format(Locale.US, "%02d", day);
    }

    //image
    /**
     * Shrinks the image so that its longer side is maxImageSize; a smaller image is returned as
     * it is.
     */
    public Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // For a 4000x3000 image with maxImageSize 1024, ratio = min(0.256, 0.341) = 0.256, giving
        // 1024x768. When ratio is 1 or more, the same object is returned, not a copy.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        if (ratio >= 1) {
            return realImage;
        }
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Draws text (the "lat,lng" of the photo) in white with a dark shadow at the bottom left of a
     * copy of src.
     */
    public static Bitmap waterMark(Bitmap src, float size, String text) {
        // A mutable ARGB_8888 copy is drawn on, so src is left unchanged. The baseline sits 10 px
        // from the left edge and 10 px above the bottom, and size is in pixels.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        canvas.drawText(text, 10, result.getHeight() - 10, paint);
        return result;
    }

    /**
     * Base64 (no line breaks) of the bitmap as JPEG, quality 90.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        // NO_WRAP keeps the text on one line, so it can travel as a single form field.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Base64 (no line breaks) of the file's bytes, or "" when it cannot be read.
     */
    public String FileToString(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // Any read failure, including a missing file, gives "", so callers cannot tell an
            // empty file from an error.
            return "";
        }
    }

    /**
     * Saves the bitmap as a JPEG file in the app's cache and returns its file Uri.
     */
    public Uri getImageUri(Context context, Bitmap bitmap) throws IOException {
        // The timestamp gives each call a new file in the cache, at full JPEG quality (100) rather
        // than the 90 of BitMapToString.
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    public static String getRealPathFromURI(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For other schemes the content resolver is asked for the DATA column. When there is no
        // cursor or no row, the URI's own path is returned.
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the image at most 1024x1024 (power-of-two subsampling) and turns it upright as its
     * EXIF orientation says.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage) throws IOException {
        int maxSize = 1024;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        // The first pass reads only the size and decodes no pixels. The stream is then used up,
        // which is why it is opened again for each later pass.
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        int sample = 1;
        // Doubles the sample while either side, divided by twice the sample, is still at least
        // 1024. For 4000x3000: 4000/2 = 2000 gives sample 2, then 4000/4 = 1000 and 3000/4 = 750
        // stop the loop, so the decode is 2000x1500. Each side ends below 2048.
        while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        imageStream = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface exif = new ExifInterface(imageStream);
        imageStream.close();
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotations are handled; mirrored and unknown orientations return the
        // decoded bitmap as it is.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    public Uri provider(Activity activity, File file) {
        // The authority is the package name plus ".provider", and it has to match the provider
        // declared in the manifest, or getUriForFile throws.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    /**
     * Downloads the company logo in the background into the one logo file that getImageStorage
     * returns.
     */
    public void file_download(Activity activity, final String url) {
        // The method returns at once and the download runs on its own thread, so until it ends the
        // logo file may be missing, partly written or the previous one. Failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each download overwrites the same SalesPro/company_logo.png under external
                    // storage.
                    File file = new File(Environment.getExternalStorageDirectory(), logoFile);
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                } catch (IOException e) {
                    addLogE("file_download", e.toString());
                }
            }
        }).start();
    }

    public Uri getImageStorage() {
        // The Uri is built whether or not the file exists yet.
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), logoFile));
    }
}
