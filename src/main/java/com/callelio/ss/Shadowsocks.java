/*
 * Main screen of the app. onCreate wires three buttons, registers a receiver that reruns
 * ConfigInit.init when ACTION_RECOVERY_UPDATE_PROXY is broadcast, runs ConfigInit.init itself and
 * starts an AccountCheck. Messages posted to the Handler from updateUIHandler() refresh the
 * account line from the default preferences, show an account error, copy the route for the stored
 * country, or send an expired user to pricing. Login and pricing are opened for a result, and a
 * return from either reruns the account check. ProxyProfile's flag for this screen is set true in
 * onCreate and false in onDestroy, which also unregisters the receiver.
 */
package com.callelio.ss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.callelio.config.ConfigInit;
import com.callelio.login.AccountCheck;
import com.callelio.login.LoginActivity;
import com.callelio.pricing.PricingActivity;
import com.callelio.profile.ProxyProfile;
import com.callelio.settings.AboutActivity;
import com.callelio.utils.Constants;
import com.callelio.utils.CountryCode;

import java.text.DateFormat;
import java.util.Date;

/**
 * The main screen: the account state and the ways to the login/member, pricing and about screens.
 */
public class Shadowsocks extends AppCompatActivity {

    public static String TAG() { return "Shadowsocks"; }

    // Messages for updateUIHandler()
    public static int UPDATE_BYPASS_COUNTRY() { return 1; }
    public static int UPDATE_ACCOUNT_UPDATE_INFO() { return 2; }
    public static int UPDATE_ACCOUNT_ERROR() { return 3; }
    public static int UPDATE_ACCOUNT_EXPIRED() { return 4; }

    // Result codes, apart from RESULT_OK and RESULT_CANCELED
    public static int RS_LOGIN_FAIL() { return RESULT_FIRST_USER + 1; }
    public static int RS_LOGOUT() { return RESULT_FIRST_USER + 2; }
    public static int RS_PAID() { return RESULT_FIRST_USER + 3; }
    public static int RS_BACK_PRESSED() { return RESULT_FIRST_USER + 4; }

    /**
     * Request codes for startActivityForResult. onActivityResult reruns the account check for
     * either code and ignores which RS_* result came back.
     */
    public static int REQUEST_LOGIN() { return 1; }
    public static int REQUEST_PRICING() { return 2; }

    /**
     * Action that makes this screen call ProxyRunner.restart(), whether it arrives as the start
     * intent or through onNewIntent.
     */
    public static String ACTION_RESTART_RUNNER() { return "com.callelio.ss.ACTION_RESTART_RUNNER"; }
    /**
     * Handled three ways: as a broadcast through mRecoveryReceiver, as a start intent through
     * onCreate's own ConfigInit.init, and as a new intent in onNewIntent.
     */
    public static String ACTION_RECOVERY_UPDATE_PROXY() { return "com.callelio.ss.ACTION_RECOVERY_UPDATE_PROXY"; }

    private TextView mAccountInfo;
    private AccountCheck mAccountCheck;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A what code that matches none of the four branches is ignored.
            if (msg.what == UPDATE_BYPASS_COUNTRY()) {
                updateBypassCountry();
            } else if (msg.what == UPDATE_ACCOUNT_UPDATE_INFO()) {
                showAccount();
            } else if (msg.what == UPDATE_ACCOUNT_ERROR()) {
                mAccountInfo.setText(R.string.account_error);
            } else if (msg.what == UPDATE_ACCOUNT_EXPIRED()) {
                Toast.makeText(Shadowsocks.this, R.string.account_expired, Toast.LENGTH_LONG).show();
                // Pricing is opened for a result, so coming back from it checks the account again.
                openPricing();
            }
        }
    };

    // ProxyProfile sends ACTION_RECOVERY_UPDATE_PROXY as a broadcast while this screen exists.
    private BroadcastReceiver mRecoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConfigInit.init(Shadowsocks.this);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all three buttons and tells them apart by view id.
            if (v.getId() == R.id.account) {
                startActivityForResult(new Intent(Shadowsocks.this, LoginActivity.class), REQUEST_LOGIN());
            } else if (v.getId() == R.id.pricing) {
                openPricing();
            } else if (v.getId() == R.id.about) {
                startActivity(new Intent(Shadowsocks.this, AboutActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        mAccountInfo = findViewById(R.id.account_info);
        findViewById(R.id.account).setOnClickListener(mOnClickListener);
        findViewById(R.id.pricing).setOnClickListener(mOnClickListener);
        findViewById(R.id.about).setOnClickListener(mOnClickListener);

        // ProxyProfile reads this flag to choose between broadcasting ACTION_RECOVERY_UPDATE_PROXY
        // and starting this activity with it, as ProxyProfileTest shows.
        ProxyProfile.setIsShadowsocksActivityExist(true);
        IntentFilter filter = new IntentFilter(ACTION_RECOVERY_UPDATE_PROXY());
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRecoveryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRecoveryReceiver, filter);
        }

        // This runs ConfigInit.init, so ACTION_RECOVERY_UPDATE_PROXY as a start intent needs no more.
        ConfigInit.init(this);
        // Kept in a field so that onActivityResult can rerun the same check.
        mAccountCheck = new AccountCheck(this);
        mAccountCheck.checkAccount();

        if (ACTION_RESTART_RUNNER().equals(getIntent().getAction())) {
            ProxyRunner.restart();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent.
        setIntent(intent);
        // Unlike onCreate, init runs here only for the recovery action, because onCreate already
        // runs it on every start.
        if (ACTION_RESTART_RUNNER().equals(intent.getAction())) {
            ProxyRunner.restart();
        } else if (ACTION_RECOVERY_UPDATE_PROXY().equals(intent.getAction())) {
            ConfigInit.init(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login, member and pricing end with an RS_* result: show the account as it is now.
        if (requestCode == REQUEST_LOGIN() || requestCode == REQUEST_PRICING()) {
            mAccountCheck.checkAccount();
        }
    }

    @Override
    protected void onDestroy() {
        // With the flag cleared, ProxyProfile starts this activity instead of broadcasting to a
        // receiver that no longer exists.
        ProxyProfile.setIsShadowsocksActivityExist(false);
        // Each onCreate registers the receiver, so each onDestroy must unregister it or the
        // receiver leaks.
        unregisterReceiver(mRecoveryReceiver);
        super.onDestroy();
    }

    /**
     * Lets code on other threads post UPDATE_* messages that are handled on the main thread.
     */
    public Handler updateUIHandler() {
        return mHandler;
    }

    private void openPricing() {
        startActivityForResult(new Intent(this, PricingActivity.class), REQUEST_PRICING());
    }

    private void showAccount() {
        SharedPreferences settings = ShadowsocksApplication.settings();
        String user = settings.getString("username", "");
        // A missing or empty username is shown as the guest string.
        if (TextUtils.isEmpty(user)) {
            user = getString(R.string.account_guest);
        }
        // u_ended holds seconds since the epoch and is multiplied by 1000 for Date. For example,
        // 1800000000 becomes 1800000000000 ms. A missing value gives 0, which formats as the epoch
        // date.
        long ended = settings.getLong("u_ended", 0);
        String endedText = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(ended * 1000));
        mAccountInfo.setText(getString(R.string.account_info, user, endedText));
    }

    private void updateBypassCountry() {
        SharedPreferences settings = ShadowsocksApplication.settings();
        // A missing country reads as the empty string and is looked up like any other code.
        String country = settings.getString(Constants.Key.LOCAL_COUNTRY, "");
        // COUNTRY_MAP gives null for an unknown code, and putString with null removes the key,
        // so an unknown code keeps no route.
        settings.edit().putString(Constants.Key.route, CountryCode.COUNTRY_MAP.get(country)).apply();
    }
}
