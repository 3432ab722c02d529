// Stand-in: Glide 3 links against the old support library's Fragment, which no registry here serves.
// The app uses AndroidX, so nothing creates one; the class only has to exist.
package android.support.v4.app;

public class Fragment {
}
