/*
 * Bridge object that the about page's script calls as aboutapi; each locale(key) is sent as
 * message 0 to the activity's Handler on the main thread.
 */
package com.callelio.settings;

import android.os.Message;
import android.webkit.JavascriptInterface;

public class AboutJavascript {
	private AboutActivity activity; 
    private static final String TAG = AboutJavascript.class.getName();  
	public AboutJavascript(AboutActivity act) {
		this.activity = act;
	}

    @JavascriptInterface
    public void locale(String key) { 
		Message msg = new Message();
        msg.what    = 0;
        msg.obj     = key;
        activity.getHandler().sendMessage(msg);
	}
}
