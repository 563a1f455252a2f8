/*
 * Looks up the Facebook AppEventsLogger class by reflection. If the class is present, init creates
 * a logger for the application and keeps it in a static field. If it is missing, init sets
 * nohasClass and only logs an error.
 */
package com.example.haiyou_analysis;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;
import com.torvidor.common.util.LogUtils;

public class FaceBookAnalysisUtils {

    static boolean nohasClass = true;

    public static void init(Application application) {
        try {
            try {
                Class.forName("com.facebook.appevents.AppEventsLogger");
                nohasClass = false;
            } catch (ClassNotFoundException e) {
                nohasClass = true;
                LogUtils.errorLog("请导入FaceBookAnalysis依赖包");
                return;
            }
            logger = AppEventsLogger.newLogger(application);
            LogUtils.i("FaceBookAnalysis 初始化");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static AppEventsLogger logger;

}
