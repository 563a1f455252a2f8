/*
 * Hooks that FloatWindow122 calls on attach, on removal, on button visibility changes and on
 * button clicks; returning "notOpen" from onThirdPayClick vetoes the click.
 */
package com.torvidor.common.floatwindow;

public class WalletFloatWindowListener {

    public boolean isAutoOpenWindow = true;

    public void onWindowShow(){

    }

    public void onWindowDismiss(){

    }

    public void onThirdPayChange(String type,boolean visible){

    }

    public String onThirdPayClick(String type){
        return "";
    }

}
