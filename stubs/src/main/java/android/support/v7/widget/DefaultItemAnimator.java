// Stand-in for android.support.v7.widget.DefaultItemAnimator (recyclerview-v7): the RecyclerView
// stand-in shows row changes at once, so this animator only marks the default.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
