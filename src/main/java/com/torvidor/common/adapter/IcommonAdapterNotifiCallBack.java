/*
 * Declares one no-argument callback method, callNotifi, for implementers to override.
 */
package com.torvidor.common.adapter;

public interface IcommonAdapterNotifiCallBack {

    void callNotifi();
}
