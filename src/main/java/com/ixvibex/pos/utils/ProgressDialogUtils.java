/*
 * Creates or reshows a non-cancelable progress dialog with a transparent background, and returns
 * it so the caller can keep it and pass it back on the next call.
 */
package com.ixvibex.pos.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.ixvibex.pocketwaiter.R;

public class ProgressDialogUtils {
    public static AlertDialog showProgressDialog(@NonNull Context context,
                                                 @Nullable AlertDialog progressDialog,
                                                 boolean isLoading,
                                                 DialogInterface.OnDismissListener onDismissListener){
        // When isLoading is false the dialog is neither created nor hidden; it is returned as
        // given, possibly null.
        if (isLoading && progressDialog == null) {
            progressDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                    .setView(R.layout.progress_layout)
                    .create();
            progressDialog.show();
            // Back press and outside touches cannot close the dialog, so only code can dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } else if (isLoading && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (progressDialog != null) {
            // Replaces any earlier listener on every call, even when isLoading is false.
            progressDialog.setOnDismissListener(onDismissListener);
        }
        return progressDialog;
    }
}
