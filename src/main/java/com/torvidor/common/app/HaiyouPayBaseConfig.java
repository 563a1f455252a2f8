package com.torvidor.common.app;

/**
 * Marker type: passing an instance to WalletHelp.addSDK sets WalletConfig.HAVE_PAY.
 */
public class HaiyouPayBaseConfig extends WalletConfig {

}
