package com.elteria.fakenotifications;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elteria.fakenotifications.data.Notif;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts screens the way the app joins them: the launcher intent and the manifest's intent filters.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static FakeNotifs app() {
        return (FakeNotifs) RuntimeEnvironment.getApplication();
    }

    /** Adds and stores a notification, as the editor's save does. */
    static Notif store(long id, String title, String description) {
        Notif notif = new Notif(app());
        notif.setId(id);
        notif.setTitle(title);
        notif.setDescription(description);
        app().addNotif(notif);
        app().saveNotif(notif);
        return notif;
    }

    /** Writes a PNG of the given size into the app's files folder and returns its path. */
    static String largeImage(int width, int height) throws IOException {
        File image = new File(app().getFilesDir(), "large.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image.getPath();
    }

    /** Waits for the row's large image thumbnail to be decoded and returns it. */
    static Bitmap thumbnail(View row) throws InterruptedException {
        ImageView thumbnail = (ImageView) row.findViewById(R.id.notif_icon_large);
        for (int i = 0; i < 100 && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
    }

    /** A second application object over the same storage, as after a restart. */
    static FakeNotifs restart() {
        FakeNotifs again = new FakeNotifs();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, again, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app().getBaseContext()));
        again.onCreate();
        return again;
    }

    /** Sets the delay as the settings screen stores it. */
    static void setDelay(int ms) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("notifDelay", Integer.toString(ms)).commit();
        app().onSettingsSaved();
    }

    /** Runs each service that was started, as declared in the manifest. */
    static void runStartedServices() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            assertNotNull("no service for " + intent, app().getPackageManager().resolveService(intent, 0));
            Robolectric.buildService(NotifService.class, intent).create().startCommand(0, 1);
        }
    }

    static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static MainActivity launch() {
        return (MainActivity) start(launcherIntent()).get();
    }

    /** Starts the activity that the manifest resolves for the intent. */
    static ActivityController<? extends Activity> start(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent)).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last. */
    static Activity startNext(Activity from) {
        return start(shadowOf(from).getNextStartedActivity()).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rowCount(MainActivity main) {
        return ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount();
    }

    /** The list's row at the position, laid out by its adapter. */
    static View row(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.main_list);
        return list.getAdapter().getView(position, null, list);
    }
}
