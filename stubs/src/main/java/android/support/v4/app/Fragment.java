// Stand-in for android.support.v4.app.Fragment (support-v4): the platform fragment, which already
// has the members the app calls (getContext, getActivity, startActivity, onCreateView, ...).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
