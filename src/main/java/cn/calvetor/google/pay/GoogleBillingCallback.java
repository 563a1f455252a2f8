/*
 * Callback for setup and purchase outcomes, plus inherited consumption results.
 */
package cn.calvetor.google.pay;

import cn.calvetor.google.pay.util.Purchase;

public interface GoogleBillingCallback extends OnConsumeListener {

	void onPayResult(Purchase purchase, boolean suc, String msg);

	void onInitResult(boolean suc, String msg);

}
