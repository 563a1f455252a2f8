/*
 * Process-wide registry that keeps one FloatWindow122 per Activity in a HashMap and fans calls out
 * to them. getFlowWindow creates and caches a window lazily, and showWindow builds or attaches it.
 * The broadcast methods push button visibility, listeners and configuration changes to every
 * window currently in the map. Windows registered after a broadcast do not receive it, so
 * listeners should be set after the windows exist. dismissFloatWindow removes one entry or clears
 * the whole map, and an entry otherwise stays.
 */
package com.torvidor.common.floatwindow;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FloatUtils {

    /**
     * Keyed by the Activity instance; each activity gets at most one window, and its entry lasts
     * until dismissFloatWindow removes it.
     */
    private final Map<Activity, FloatWindow122> floatWindowMap = new HashMap<>();

    /**
     * Button type keys that FloatWindow122.update switches on and that are passed to
     * WalletFloatWindowListener.onThirdPayClick.
     */
    public final static String FLOATBUTTON_TOPUP = "haiyou_topup";
    public final static String FLOATBUTTON_ACTIVITY = "haiyou_Activity";
    public final static String FLOATBUTTON_SHARE = "haiyou_share";

    /**
     * If onThirdPayClick returns this value, FloatWindow122 skips the clicked button's action.
     */
    public final static String FLOATBUTTON_NOTOPEN = "notOpen";


    private FloatUtils(){

    }

    /**
     * Class initialization creates the single instance the first time instance() touches Holder.
     */
    private static class Holder{
        static final FloatUtils floatUtils = new FloatUtils();
    }

    /**
     * Repeated calls with the same activity return the same window; this only creates and caches
     * it and does not attach anything.
     */
    public FloatWindow getFlowWindow(Activity activity){
        FloatWindow122 flowWindow = floatWindowMap.get(activity);
        if(flowWindow == null){
            flowWindow = new FloatWindow122();
            floatWindowMap.put(activity,flowWindow);
        }
        return flowWindow;
    }

    public void showWindow(Activity activity){
        FloatWindow122 flowWindow = (FloatWindow122) getFlowWindow(activity);
        flowWindow.show(activity);
    }

    /**
     * Shorthand for showButton(type, true), for example showButton(FLOATBUTTON_SHARE) reveals the
     * share button on every registered window.
     */
    public void showButton(String type){
        Set<Map.Entry<Activity, FloatWindow122>> entries = floatWindowMap.entrySet();
        Iterator<Map.Entry<Activity, FloatWindow122>> iterator = entries.iterator();
        while (iterator.hasNext()){
            FloatWindow122 floatWindow = iterator.next().getValue();
            if (floatWindow != null) {
                floatWindow.update(true,type);
            }
        }
    }

    /**
     * Only windows already in the map get this listener; a window created later has none until
     * this is called again.
     */
    public void setFloatbuttonShare(FloatShareListener floatShareListener){
        Set<Map.Entry<Activity, FloatWindow122>> entries = floatWindowMap.entrySet();
        Iterator<Map.Entry<Activity, FloatWindow122>> iterator = entries.iterator();
        while (iterator.hasNext()){
            FloatWindow122 floatWindow = iterator.next().getValue();
            if (floatWindow != null) {
                floatWindow.setFloatShareListener(floatShareListener);
            }
        }
    }

    /**
     * Only windows already in the map get this listener; a window created later has none until
     * this is called again.
     */
    public void setFloatbuttonPay(FloatPayListener floatPayListener){
        Set<Map.Entry<Activity, FloatWindow122>> entries = floatWindowMap.entrySet();
        Iterator<Map.Entry<Activity, FloatWindow122>> iterator = entries.iterator();
        while (iterator.hasNext()){
            FloatWindow122 floatWindow = iterator.next().getValue();
            if (floatWindow != null) {
                floatWindow.setFloatPayListener(floatPayListener);
            }
        }
    }


    /**
     * hasPay false hides that button type on every registered window.
     */
    public void showButton(String type,boolean hasPay){
        Set<Map.Entry<Activity, FloatWindow122>> entries = floatWindowMap.entrySet();
        Iterator<Map.Entry<Activity, FloatWindow122>> iterator = entries.iterator();
        while (iterator.hasNext()){
            FloatWindow122 floatWindow = iterator.next().getValue();
            if (floatWindow != null) {
                floatWindow.update(hasPay,type);
            }
        }
    }

    public static FloatUtils instance(){
        return Holder.floatUtils;
    }

    public void onDestory(){
        dismissFloatWindow(null);
    }

    /**
     * 移除悬浮窗
     * @param activity 要移除悬浮窗的activity，为null时移除所有悬浮窗
     */
    public void dismissFloatWindow(Activity activity){
        // Removing the entry before dismissing means a later getFlowWindow for this activity
        // builds a fresh window; an unknown activity is a no-op.
        if ( activity != null ){
            FloatWindow floatWindow = floatWindowMap.remove(activity);
            if ( floatWindow != null ) {
                floatWindow.dismiss();
            }
            return;
        }
        // Removing through the iterator while looping avoids ConcurrentModificationException and
        // leaves the map empty.
        Set<Map.Entry<Activity, FloatWindow122>> entries = floatWindowMap.entrySet();
        Iterator<Map.Entry<Activity,FloatWindow122>> iterator = entries.iterator();
        while (iterator.hasNext()){
            FloatWindow122 floatWindow = iterator.next().getValue();
            if ( floatWindow != null ) {
                floatWindow.onDestroy();
            }
            iterator.remove();
        }
    }

    /**
     * Resets each window to the left edge at half the screen height, and moves it there if it is
     * attached.
     */
    public void configChanged(){
        Set<Map.Entry<Activity, FloatWindow122>> entries = floatWindowMap.entrySet();
        for ( Map.Entry<Activity,FloatWindow122> entry : entries ){
            FloatWindow122 floatWindow = entry.getValue();
            if ( floatWindow != null ) {
                floatWindow.onConfigurationChanged();
            }
        }
    }

}
