/*
 * Fetches the remote config from ConfigInit.sVersionUpdaterUrl with a blocking OkHttp call, stores
 * the reported country in the default preferences, and compares the offered versionCode with the
 * installed one. If the offer is newer, it moves to the UI thread and shows a dialog. The dialog's
 * positive button opens the download URL with ACTION_VIEW, and its cancel button only closes it.
 */
package versionupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.callelio.config.ConfigInit;
import com.callelio.config.ConfigParser;
import com.callelio.profile.RemoteConfigData;
import com.callelio.ss.R;
import com.callelio.ss.ShadowsocksApplication;
import com.callelio.utils.Constants;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MSBVersionUpdater {
    private Activity mActivity;

    public MSBVersionUpdater(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Runs on ConfigInit's worker thread; network errors reach its catch, which retries.
     */
    public void executeVersionCheck() throws IOException {
        // A new client is made for each check, with 10 s connect and write timeouts and a 30 s
        // read timeout.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);

        Request request = new Request.Builder().url(ConfigInit.sVersionUpdaterUrl).build();
        // execute() blocks until the response arrives, and body().string() reads the whole body.
        // If parsing returns null, nothing is stored.
        RemoteConfigData data = ConfigParser.parse(client.newCall(request).execute().body().string());
        if (data == null) {
            return;
        }

        // commit() writes synchronously. The country is therefore saved before any dialog is
        // shown, and it is saved even when the config has no update section.
        ShadowsocksApplication.settings().edit().putString(Constants.Key.LOCAL_COUNTRY, data.country).commit();

        if (data.config == null || data.config.update == null) {
            return;
        }
        final MSBUpdateInfo update = data.config.update;
        int installed;
        try {
            // If the installed package cannot be looked up, no update is offered.
            installed = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Only a strictly newer versionCode is offered. An equal one, like the second response in
        // RemoteConfigTest, shows nothing.
        if (update.versionCode > installed) {
            // The dialog must be built on the UI thread, so it is posted through runOnUiThread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog(update);
                }
            });
        }
    }

    private void showUpdateDialog(final MSBUpdateInfo update) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.update_title);
        builder.setMessage(mActivity.getString(R.string.update_message, update.versionName));
        builder.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.url)));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }
}
