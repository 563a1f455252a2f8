/*
 * Lets callers set text, show, hook cancellation and dismiss a tip without knowing its concrete
 * kind; show reports a boolean outcome.
 */
package com.torvidor.common.content;

import android.content.DialogInterface;

/**
 * Toast和Dialog的抽象
 */
public interface TipIndicator {

    void setText( CharSequence text );

    boolean show();

    void setOnCancelListener( DialogInterface.OnCancelListener listener );

    void dismiss();

}
