/*
 * Receives each consumed purchase, a success flag, and the failure message.
 */
package cn.calvetor.google.pay;

import cn.calvetor.google.pay.util.Purchase;

public interface OnConsumeListener {
	void onConsumeResult(Purchase p, boolean suc, String msg);
}
