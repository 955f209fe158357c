// Stand-in for android.support.v7.app.ActionBar (appcompat-v7): forwards to the platform action bar.
package android.support.v7.app;

/**
 * Forwards each call to the platform action bar it wraps, whereas the support library's ActionBar
 * is an abstract class.
 */
public class ActionBar {

    public static final int DISPLAY_USE_LOGO = android.app.ActionBar.DISPLAY_USE_LOGO;
    public static final int DISPLAY_HOME_AS_UP = android.app.ActionBar.DISPLAY_HOME_AS_UP;
    public static final int DISPLAY_SHOW_TITLE = android.app.ActionBar.DISPLAY_SHOW_TITLE;
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        bar.setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayOptions(int options) {
        bar.setDisplayOptions(options);
    }

    public void hide() {
        bar.hide();
    }
}
