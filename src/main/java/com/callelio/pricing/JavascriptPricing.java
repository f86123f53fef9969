/*
 * Bridges script on the pricing page to PricingActivity. Each method either opens login or hands
 * work to the activity's Handler as a Message whose what code selects the action: 0 for pay, 1 for
 * locale.
 */
package com.callelio.pricing;

import android.content.Intent;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.callelio.login.LoginActivity;
import com.callelio.ss.Shadowsocks;
import com.callelio.ss.ShadowsocksApplication;

public class JavascriptPricing {
    private static final String TAG = JavascriptPricing.class.getName();

    PricingActivity activity;

    public JavascriptPricing(PricingActivity activity) {
        this.activity = activity;
    }

    /**
     * With no stored username it opens login for a result and drops url; otherwise it posts url
     * under code 0.
     */
    @JavascriptInterface
    public void jumpToLoginOrPay(String url) {
        String email = ShadowsocksApplication.settings().getString("username", "");

        if (email.equals("")) { // not login
            Intent i = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(i, Shadowsocks.REQUEST_LOGIN());
        } else {
            Message message = new Message();
            message.what = 0;
            message.obj = url;
            activity.getHandler().sendMessage(message);
        }
    }

    @JavascriptInterface
    public void locale(String key) {
        Message message = new Message();
        message.what = 1;
        message.obj = key;
        activity.getHandler().sendMessage(message);
    }
}
