package com.example.paysdk.api;

/**
 * HaiyouReceiver calls commitOrder only with a non-empty order id.
 */
public interface HaiyouPayUpdate {
    /**
     * Called to update
     * @param order order id
     */
    void commitOrder(String order);
}
