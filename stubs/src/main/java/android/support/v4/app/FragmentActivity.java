// Stand-in for android.support.v4.app.FragmentActivity (support-v4). Only Glide 3.7's
// Glide.with(FragmentActivity) overload names it; the app's activities extend AppCompatActivity,
// which is a plain platform Activity here, so Glide takes its platform-fragment path for them.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
