/*
 * Implements TipIndicator with a themed Dialog whose content holds a message text, so callers can
 * set text, show, dismiss and react to cancellation.
 */
package com.torvidor.login.hai;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.torvidor.common.content.TipIndicator;
import com.torvidor.login.R;

/**
 * The TipIndicator as a small loading dialog. Back cancels it; a touch outside does not.
 */
public class TipIndicatorImpl implements TipIndicator {
    private final Dialog dialog;
    private final TextView msgText;

    public TipIndicatorImpl(Context context) {
        dialog = new Dialog(context, R.style.TransLoginDialog);
        dialog.setContentView(R.layout.wallet_login_loading);
        dialog.setCanceledOnTouchOutside(false);
        // Must follow setContentView, because the message view is looked up in the layout set
        // there.
        msgText = dialog.findViewById(R.id.wallet_login_text_msg);
    }

    @Override
    public void setText(CharSequence text) {
        msgText.setText(text);
    }

    @Override
    public boolean show() {
        dialog.show();
        // Reports whether the dialog is actually showing after show() rather than assuming
        // success.
        return dialog.isShowing();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
