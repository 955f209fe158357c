// Stand-in for android.support.v4.app.FragmentManager (support-v4): carries the activity's platform
// fragment manager to FragmentPagerAdapter.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager platform;

    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
