/*
 * Static helpers that build a CustomDialog through its Builder, attach the caller's listeners and
 * show it at once. The confirm-style helpers add a Cancel button that only dismisses. The two
 * generic variants also take a cancel listener and turn off cancelling by outside touch. The
 * delete and exit helpers only pick a title string and delegate to showTwoLineConfirmDialog.
 */
package com.obrodor.dsx.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.obrodor.dsx.R;
import com.obrodor.dsx.widget.dialog.CustomDialog;

public class DialogUtils {

    /**
     * Shows a two-button dialog: posL and negL handle the buttons, and cancelListener receives
     * cancellations. Outside touches are turned off below, so they are not among those
     * cancellations.
     */
    public static void showDialogWithButtons(Context context, String title,
            String message, String positiveText, String negativeText, final OnClickListener posL, final OnClickListener negL,
            DialogInterface.OnCancelListener cancelListener) {
        CustomDialog dialogForUpdate2 = new CustomDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveText, posL).setNegativeButton(negativeText, negL).create();
        dialogForUpdate2.setOnCancelListener(cancelListener);
        dialogForUpdate2.setCanceledOnTouchOutside(false);
        dialogForUpdate2.show();
    }

    /**
     * The positive button says go-to-settings; what a tap does, including dismissing, is left to
     * posL.
     */
    public static void showPermissionDialog(Context context, String msg, OnClickListener posL) {
        new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_permission_prompt))
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.dialog_go_settings), posL)
                .setNegativeButton(context.getString(R.string.dialog_cancel), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Shares the permission-prompt title with showPermissionDialog and differs only in the
     * positive button text.
     */
    public static void showConfirmDialog(Context context, String msg, OnClickListener posL) {
        new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_permission_prompt))
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.dialog_confirm_two), posL)
                .setNegativeButton(context.getString(R.string.dialog_cancel), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * line1 becomes the title and line2 the body, so callers supply both texts; the negative
     * button only dismisses.
     */
    public static void showTwoLineConfirmDialog(Context context, String line1, String line2, OnClickListener posL) {
        new CustomDialog.Builder(context)
                .setTitle(line1)
                .setMessage(line2)
                .setPositiveButton(context.getString(R.string.dialog_confirm_two), posL)
                .setNegativeButton(context.getString(R.string.dialog_cancel), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public static void showDeleteConfirmDialog(Context context, String msg, OnClickListener posL) {
        showTwoLineConfirmDialog(context, context.getString(R.string.dialog_del_prompt), msg, posL);
    }

    public static void showExitConfirmDialog(Context context, String msg, OnClickListener posL) {
        showTwoLineConfirmDialog(context, context.getString(R.string.dialog_exit_prompt), msg, posL);
    }


    /**
     * Single-button variant that returns the shown dialog, so the caller keeps a handle to dismiss
     * it later; outside touches do not cancel it.
     */
    public static CustomDialog createAndShowDialog(Context context, String title, String message, String buttonText,
            OnClickListener onClickListener, DialogInterface.OnCancelListener cancelListener) {
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, onClickListener)
                .create();
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }


}
