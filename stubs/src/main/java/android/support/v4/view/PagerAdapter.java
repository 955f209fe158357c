// Stand-in for android.support.v4.view.PagerAdapter (support-v4): what ViewPager asks of its pages.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks the library's notifyDataSetChanged and setPrimaryItem.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    /** Makes the page at position (adding its view to container, or having it added) and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /** Whether view is the page view of the key object instantiateItem returned. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** Called after a round of instantiateItem/destroyItem calls. */
    public void finishUpdate(ViewGroup container) {
    }
}
