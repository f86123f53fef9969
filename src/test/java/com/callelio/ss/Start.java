package com.callelio.ss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.callelio.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here, not a test: Robolectric, its host, builds the launcher activity from the
 * manifest as a device would, and this prints what the main screen shows once config init is done.
 * README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = java.lang.System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        SharedPreferences settings = ShadowsocksApplication.settings();
        for (int i = 0; i < 150 && !settings.contains(Constants.Key.route); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        java.lang.System.out.println("Main screen: " + activity.getTitle());
        for (int id : new int[] {R.id.account_info, R.id.account, R.id.pricing, R.id.about}) {
            java.lang.System.out.println("  [" + ((TextView) activity.findViewById(id)).getText() + "]");
        }
        java.lang.System.out.println("  country " + settings.getString(Constants.Key.LOCAL_COUNTRY, "(none)")
                + ", route " + settings.getString(Constants.Key.route, "(none)"));
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (update != null) {
            java.lang.System.out.println("  dialog: " + shadowOf(update).getTitle() + ": " + shadowOf(update).getMessage());
        }
    }
}
