/*
 * Marker subclass of WalletConfig; WalletHelp.addSDK sets HAVE_OWNANALYSIS when one is registered.
 */
package com.torvidor.common.app;

public class HaiYouOwnAnalysisBseConfig extends WalletConfig{

}
