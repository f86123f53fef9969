/*
 * Bridge object that the account-check page calls under the name accountcheckapi. It stores the
 * account values returned by the page in shared preferences and derives an end timestamp, in
 * seconds, when none is given. It then posts codes to the AccountCheck handler: 2 when the account
 * counts as expired, 0 after every update, and 1 on an error.
 */
package com.callelio.login;

import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.callelio.ss.ShadowsocksApplication;

public class JavascriptAccountCheck {

    private static final String TAG = JavascriptAccountCheck.class.getName();

    AccountCheck mAccountCheck;
    public JavascriptAccountCheck(AccountCheck accountCheck) {
        this.mAccountCheck = accountCheck;
    }

    @JavascriptInterface
    public void updateAccountInfo(String mid, String gid, String email, String level, long ended, String code, String verify, String info, long created) {
        SharedPreferences.Editor edit = ShadowsocksApplication.settings().edit();
        edit.putString("username", email);
        edit.putString("u_mid", mid);
        edit.putString("u_gid", gid);
        edit.putString("u_level", level);
        edit.putString("u_verify", verify);
        edit.putString("u_code", code);
        edit.putString("u_country", info);

        ShadowsocksApplication.settings().getLong("u_ended", 0);
        // With no end time from the server, a positive created value gives a three-day window:
        // created 1000 yields 1000 + 259200 = 260200; otherwise 0 is stored. With an end time,
        // expiry is signalled when created is at or after it, for example created 500 with ended
        // 400.
        if (ended == 0) {
            if (created > 0) {
                long ended_ts = created + 3*24*60*60;
                edit.putLong("u_ended", ended_ts);
            }
            else {
                edit.putLong("u_ended", ended);
            }
        }
        else {
            edit.putLong("u_ended", ended);
            if (created > 0 && created >= ended) {
                // Code 2 is posted before the commit and before code 0, so the handler sees the
                // expiry first and the update second.
                mAccountCheck.getHandler().sendEmptyMessage(2);
            }
        }
        edit.commit();

        mAccountCheck.getHandler().sendEmptyMessage(0);
    }

    @JavascriptInterface
    public void updateGuestUser(String mid, String gid, String level, String code, long created) {
        SharedPreferences.Editor edit = ShadowsocksApplication.settings().edit();

        edit.putString("u_mid", mid);
        edit.putString("u_gid", gid);
        edit.putString("u_level", level);
        edit.putString("u_code", code);

        long curEnded = ShadowsocksApplication.settings().getLong("u_ended", 0);
        // Guest users keep any stored end time. Only when none is stored (0) is one derived from
        // created, and otherwise created is compared against the stored value.
        if (curEnded == 0) {
            if (created > 0) {
                long ended_ts = created + 3 * 24 * 60 * 60;
                edit.putLong("u_ended", ended_ts);
            }
        }
        else {
            if (created > 0 && created >= curEnded) {
                mAccountCheck.getHandler().sendEmptyMessage(2);
            }
        }
        edit.commit();
        mAccountCheck.getHandler().sendEmptyMessage(0);
    }

    @JavascriptInterface
    public void accountError() {
        mAccountCheck.getHandler().sendEmptyMessage(1);
    }
}
