/*
 * Callback that FloatWindow122 runs when its share button is clicked and the click is not vetoed.
 */
package com.torvidor.common.floatwindow;

public interface FloatShareListener {
    public void clickShare();
}
