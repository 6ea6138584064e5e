/*
 * Shows a confirm dialog whose message and two button labels come from the caller, built by
 * inflating a custom layout into the dialog's window. A tap on either button goes to the shared
 * static buttonClickListener, which receives the dialog so the handler can dismiss it. The
 * listener is read at tap time, so it has to be set before the user taps.
 */
package com.evvinix.common.lib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvinix.common.lib.R;

public class AlertDialogUtils {
    /**
     * One listener for every dialog this class shows; whichever listener was set last gets the
     * taps from any dialog that is still open.
     */
    public static OnButtonClickListener buttonClickListener;

    /**
     * 确认框
     */
    public static void showConfirmDialog(Context context, String message, String confirm, String cancel) {
        final AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialog = builder.create();
        alertDialog.show();
        View view = View.inflate(context, R.layout.view_alert_dialog_confirm, null);
        TextView tvMessage = view.findViewById(R.id.tv_message_dialog);
        TextView tvCancel = view.findViewById(R.id.tv_cancel_dialog);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm_dialog);
        tvConfirm.setText(confirm);
        tvCancel.setText(cancel);
        tvMessage.setText(message);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.onCancel(alertDialog);
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.onConfirm(alertDialog);
            }
        });
        // The custom view goes in after show(), because showing an AlertDialog installs its own
        // content in the window; set before show(), this view would be replaced.
        Window window = alertDialog.getWindow();
        window.setContentView(view);
    }

    public interface OnButtonClickListener{
        void onConfirm(AlertDialog alertDialog);
        void onCancel(AlertDialog alertDialog);
    }

    public interface OnDialogItemSelectListener{
    }
}
