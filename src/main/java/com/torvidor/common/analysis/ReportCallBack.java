/*
 * Receives a report's outcome: a success flag plus the server's success or failure body.
 */
package com.torvidor.common.analysis;

/**
 * 统计回调结果
 */
public interface ReportCallBack {
    public void reportResult(boolean isSucced, String message);
}
