/*
 * Turns each received broadcast into a ReceiverResult holding the serializable user extra and
 * passes it to the listener given at construction; a null listener or intent is ignored.
 */
package com.torvidor.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvidor.login.HaiYouUser;

public class LoginBroadcastReceiver extends BroadcastReceiver{

	private BroadcastReceiverResultListener listener;
	/**
	 * Action string for registering this receiver; onReceive itself does not check the action.
	 */
	public final static String ACTION_RECEIVER = "com.torvidor.login.ACTION";

	public LoginBroadcastReceiver(BroadcastReceiverResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ( listener != null && intent != null){
			// An absent extra yields a null user, which is still delivered.
			HaiYouUser user = (HaiYouUser) intent.getSerializableExtra("user");
			BroadcastReceiverResultListener.ReceiverResult result = new BroadcastReceiverResultListener.ReceiverResult();
			result.setHaiYouUser(user);
			listener.onResult(result);
		}
	}

}
