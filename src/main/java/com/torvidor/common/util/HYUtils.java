/*
 * Checks whether an Android Context is null and, unless told not to, logs the caller's message at
 * error level; the shorter overloads default the message to "ERROR" and turn logging on.
 */
package com.torvidor.common.util;

import android.content.Context;
import android.util.Log;

public class HYUtils {
    public static boolean isNull(Context context){
        return isNull(context,"ERROR");
    }

    public static boolean isNull(Context context,String nullString){
        return isNull(context,nullString,true);
    }

    public static boolean isNull(Context context, String nullString, boolean isLog){
        boolean isNull = false;
        if(context == null){
            isNull = true;
            if(isLog){
                Log.e("ERROR: Context为空",nullString);
            }
        }
        return isNull;
    }
}
