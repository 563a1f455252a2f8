/*
 * Callback for login broadcasts; ReceiverResult carries the user object taken from the broadcast
 * to onResult.
 */
package com.torvidor.login.ui;

import com.torvidor.login.HaiYouUser;

public interface BroadcastReceiverResultListener {


	void onResult(ReceiverResult result);

	class ReceiverResult{
		HaiYouUser haiYouUser;

		public HaiYouUser getHaiYouUser() {
			return haiYouUser;
		}

		public void setHaiYouUser(HaiYouUser haiYouUser) {
			this.haiYouUser = haiYouUser;
		}
	}
}
