/*
 * A shared base for the app's screens that sets up the toolbar, plays slide animations when
 * screens open and close, and shows snackbars. onCreate must run before the other helpers, because
 * it caches the application object, a string helper and the close label that they rely on. A
 * floating button can be bound to the snackbar, and it then slides out of the snackbar's way on
 * phones. The displayed flag follows resume and pause only if this object receives activity
 * lifecycle callbacks.
 */
package com.elteria.fakenotifications;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.elteria.fakenotifications.libs.StringUtils;
import com.meg7.widget.CustomShapeImageView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

public class BaseActivity extends ActionBarActivity implements Application.ActivityLifecycleCallbacks {

    protected static final int TOOLBAR_BUTTON_BACK = R.drawable.abc_ic_ab_back_mtrl_am_alpha;
    protected static final int TOOLBAR_BUTTON_CROSS = R.drawable.abc_ic_clear_mtrl_alpha;

    protected static final Snackbar.SnackbarDuration SNACKBAR_LENGTH_SHORT = Snackbar.SnackbarDuration.LENGTH_SHORT;
    protected static final Snackbar.SnackbarDuration SNACKBAR_LENGTH_LONG = Snackbar.SnackbarDuration.LENGTH_LONG;
    protected static final Snackbar.SnackbarDuration SNACKBAR_LENGTH_INDEFINITE = Snackbar.SnackbarDuration.LENGTH_INDEFINITE;
    /**
     * Null until the first onCreate of any subclass runs; it is then reloaded from resources on
     * every onCreate.
     */
    protected static String SNACKBAR_ACTION_CLOSE = null;


    protected FakeNotifs g;
    protected StringUtils strUtils;
    protected Context context;
    protected Toolbar tBar;

    /**
     * Set true on resume and false on pause through the lifecycle callbacks below.
     */
    private boolean displayed = false;

    /**
     * These three views are either all bound or all null; animateFab moves all three together and
     * needs each one non-null.
     */
    private CustomShapeImageView snackbarFab = null;
    private ImageView snackbarFabShadow = null;
    private View snackbarFabIcon = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest to declare FakeNotifs as the application class; otherwise
        // it throws ClassCastException.
        g = (FakeNotifs) getApplicationContext();
        context = this;
        strUtils = new StringUtils();

        SNACKBAR_ACTION_CLOSE = getResources().getString(R.string.close);
    }

    /**
     * Init toolbar with back button, or without any button if disableButton is true
     */
    protected final void initToolbar(String title, boolean disableButton) {
        if(disableButton) initToolbar(title, -1);
        else initToolbar(title);
    }

    /**
     * Init toolbar with back button
     * @param title -> can be empty string or null
     */
    protected final void initToolbar(String title) {
        initToolbar(title, TOOLBAR_BUTTON_BACK);
    }

    /**
     * Init toolbar - if there are some specifics, we use replaceIconId
     * @param title -> can be empty string or null
     * @param replaceIconId -1 = no icon & button
     */
    protected final void initToolbar(String title, int replaceIconId) {
        // Requires a layout with R.id.toolbar to be set beforehand, or tBar is null and the next
        // call fails.
        tBar = (Toolbar)findViewById(R.id.toolbar);
        // A null title leaves the toolbar's current title unchanged.
        if(title != null) {
            // Only API 19 gets the title passed through strUtils.bold; every other level receives
            // the plain string.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                tBar.setTitle(strUtils.bold(title));
            } else {
                tBar.setTitle(title);
            }
        }
        setSupportActionBar(tBar);

        // -1 is the sentinel for no navigation icon and no home button, so an activity that passes
        // it never receives android.R.id.home from the toolbar.
        if(replaceIconId != -1) {
            tBar.setNavigationIcon(replaceIconId);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }



    /**
     * Start new activity with animation
     */
    public final void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        // Must follow startActivity directly, because the override applies to the transition just
        // requested: the new screen slides up while this one stays put.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay);
    }

    /**
     * Start new activity for result with animation
     */
    public final void startActivityForResultWithAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay);
    }

    /**
     * Close activity with animation
     */
    public final void closeActivity() {
        finish();
        // This reverses the opening animation, so the closing screen slides down over the one
        // below it.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_to_bottom);
    }

    public final void closeActivityWithResult(int resultCode) {
        closeActivityWithResult(resultCode, null);
    }

    public final void closeActivityWithResult(int resultCode, Intent data) {
        // With no data, only the code is returned, so the caller's onActivityResult receives a
        // null Intent.
        if(data == null) setResult(resultCode);
        else setResult(resultCode, data);

        closeActivity();
    }


    /**
     * Vibrate 1 sec
     */
    protected final void vibrateError() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Without the hasVibrator check, a buzz would be requested on devices that have no motor;
        // the duration is 1000 ms.
        if(v.hasVibrator()) v.vibrate(1000);
    }


    /**
     * Bind FAB (containing CustomShapeImageView) with snackbar - it is moved only on phones (not on tablets)
     */
    protected final void bindFabToSnackbar(CustomShapeImageView fab, ImageView shadowOverlay, View fabIcon) {
        snackbarFab = fab;
        snackbarFabShadow = shadowOverlay;
        snackbarFabIcon = fabIcon;
    }

    /**
     * Release fab from bind to Snackbar
     */
    protected final void releaseFabFromSnackbar() {
        snackbarFab = null;
        snackbarFabShadow = null;
        snackbarFabIcon = null;
    }

    protected final void animateFab(boolean up, Snackbar snackbar) {
        long duration = 250;
        // The sign picks the direction; for example, a snackbar 144 px tall moves each view by
        // -144 px when shown and back by +144 px when dismissed, over 250 ms. The icon's reversed
        // ternary still gives the same sign as the other two.
        snackbarFab.animate().yBy(((up) ? -1 : 1) * snackbar.getHeight()).setDuration(duration);
        snackbarFabShadow.animate().yBy(((up) ? -1 : 1) * snackbar.getHeight()).setDuration(duration);
        snackbarFabIcon.animate().yBy(((!up) ? 1 : -1) * snackbar.getHeight()).setDuration(duration);
    }

    protected final void showSnackbar(String message, Snackbar.SnackbarDuration snackbarDuration) {
        showSnackbar(message, snackbarDuration, null, null);
    }

    protected final void showSnackbar(String message, Snackbar.SnackbarDuration snackbarDuration, String btnText) {
        showSnackbar(message, snackbarDuration, btnText, null);
    }

    protected final void showSnackbar(String message, Snackbar.SnackbarDuration snackbarDuration, String btnText, ActionClickListener al) {
        Snackbar snack = Snackbar.with(getApplicationContext())
                .type(SnackbarType.MULTI_LINE)
                .color(getResources().getColor(R.color.SnackbackBackground))
                .text(message)
                .textColor(getResources().getColor(R.color.White))
                .duration(snackbarDuration)
                .actionColor(getResources().getColor(R.color.colorSecondary));


        // Without a custom label, the button reads the close string; it dismisses the snackbar
        // unless a listener changes that.
        if(btnText == null) snack.actionLabel(getResources().getString(R.string.close));
        else snack.actionLabel(btnText);

        if(al != null) snack.actionListener(al);

        // The binding is checked when the snackbar is built, so binding a button later does not
        // affect a snackbar already showing; a button released meanwhile is not moved back.
        if(snackbarFab != null) {
            snack.eventListener(new EventListener() {
                @Override
                public void onShow(Snackbar snackbar) {
                    // On tablets the button stays put, because g.isTablet() makes both show and
                    // dismiss skip the animation.
                    if(!g.isTablet()) animateFab(true, snackbar);
                }

                @Override
                public void onShowByReplace(Snackbar snackbar) {}

                @Override
                public void onShown(Snackbar snackbar) {}

                @Override
                public void onDismiss(Snackbar snackbar) {
                    if(!g.isTablet() && snackbarFab != null) animateFab(false, snackbar);
                }

                @Override
                public void onDismissByReplace(Snackbar snackbar) {}

                @Override
                public void onDismissed(Snackbar snackbar) {}
            });
        }
        SnackbarManager.show(snack, this);
    }


    protected final void openUrl(String url) {
        Intent website = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(website);
    }


    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, so the toolbar's back button uses the same
                // slide-down close.
                onBackPressed();
                break;
        }

        // The superclass result is returned even after home has been handled.
        return super.onOptionsItemSelected(item);
    }

    public boolean isDisplayed() {
        return displayed;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        displayed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        displayed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
