// Stand-in: Glide 3 links against the old support library's FragmentActivity, which no registry here serves.
// The app's activities are AndroidX ones, so Glide takes its plain Activity path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
