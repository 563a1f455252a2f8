/*
 * Holds the mutable static user id and referrer shared by all analysis reports.
 */
package com.torvidor.common.analysis;

/*
* 数据分析的常量
* */
public class HaiYouAnalysisConstant
{
    // 用户id
    public static  String USERID = "";
    public static String REFERRER = "";
}
