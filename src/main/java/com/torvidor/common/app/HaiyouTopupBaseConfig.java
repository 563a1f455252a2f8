package com.torvidor.common.app;

/**
 * Marker type: passing an instance to WalletHelp.addSDK sets WalletConfig.HAVE_TOPUP.
 */
public class HaiyouTopupBaseConfig extends WalletConfig {
}
