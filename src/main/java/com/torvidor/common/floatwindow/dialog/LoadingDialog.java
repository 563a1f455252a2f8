/*
 * Builds a loading dialog from a spinner layout and an optional message. The constructor is
 * private, so the nested Builder is the only way to create one. create() turns the collected
 * message and cancel flags into a new dialog on each call, so one Builder can produce several.
 */
package com.torvidor.common.floatwindow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvidor.common.R;

/**
 * A small loading dialog: a spinner and an optional message (layout dialog_loading).
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Both default to false, so by default neither back nor a touch outside dismisses the
         * dialog.
         */
        private boolean cancelable = false;
        private boolean cancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView tip = view.findViewById(R.id.tipTextView);
            // A null or empty message hides the tip with GONE, so it takes no space under the
            // spinner.
            if (TextUtils.isEmpty(message)) {
                tip.setVisibility(View.GONE);
            } else {
                tip.setText(message);
            }
            LoadingDialog dialog = new LoadingDialog(context, R.style.TransDialog);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            // In the platform Dialog, passing true here also makes the dialog cancelable, so
            // cancelOutside true overrides cancelable false.
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
