/*
 * Shows modal confirm dialogs built from the shared confirm_dialog layout, in either a two-button
 * form (confirm and cancel) or a single-button form. Each static method creates and shows an
 * AlertDialog, replaces its content with the custom layout, and toggles which buttons are visible.
 * It then fills in the title and message and wires click listeners that call the matching
 * AlertCallback method and then cancel the dialog. The "2" variants also set caller-supplied
 * button labels. Nothing is returned; the outcome arrives only through the callback, and closing
 * by back key or outside touch reaches neither callback method.
 */
package com.ralviria.qqy.util.confirm;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.qqy.R;

/**
 * 警告框工具类
 */
public class ConfirmUtil {

    private static AlertDialog.Builder builder;

    /**
     * 消息提示
     * @param context           上下文
     * @param canceledOnTouchOutside  是否点击框外取消
     * @param title      警告框标题
     * @param msg  警告框消息
     * @param alertCallback  回调方法集合
     */
    public static void shortAlert(Context context, boolean canceledOnTouchOutside, String title, String msg, final AlertCallback alertCallback) {

        // The builder only produces an empty dialog here; all visible content comes from the
        // layout installed below.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // show() comes before setContentView because AlertDialog installs its own default content
        // when first shown, which would overwrite a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.confirm_dialog);

        // Views are looked up in the window after the layout is set; the lookups and casts assume
        // the layout defines these five ids with these view types, otherwise a
        // NullPointerException or ClassCastException follows.
        TextView txt_title = (TextView) window.findViewById(R.id.confirm_dialog_title);
        TextView txt_msg = (TextView) window.findViewById(R.id.confirm_dialog_msg);
        Button btn_confirm = (Button) window.findViewById(R.id.confirm_dialog_ok);
        Button btn_cancel = (Button) window.findViewById(R.id.confirm_dialog_cancel);
        Button btn_confirm_single = (Button) window.findViewById(R.id.confirm_dialog_ok_single);

        // The layout holds both a confirm/cancel pair and a separate single confirm button; making
        // the pair visible and the single button gone selects the two-button form.
        btn_cancel.setVisibility(View.VISIBLE);
        btn_confirm.setVisibility(View.VISIBLE);
        btn_confirm_single.setVisibility(View.GONE);

        // A null title falls back to a fixed default caption and a null message becomes an empty
        // string, so callers may pass null for either.
        txt_title.setText(title==null ? "温馨提示" : title);
        txt_msg.setText(msg==null ? "" : msg);

        // alertCallback is only used inside the click handlers, so a null callback still shows the
        // dialog but throws once a button is pressed.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before cancel(), so the dialog is still on screen while it
                // runs; if the callback throws, cancel() is skipped and the dialog stays open.
                alertCallback.confirmCallback();
                dialog.cancel();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the confirm handler: cancelCallback first, then the dialog is cancelled.
                alertCallback.cancelCallback();
                dialog.cancel();
            }
        });

    }

    /**
     * 消息提示
     * @param context           上下文
     * @param canceledOnTouchOutside  是否点击框外取消
     * @param title      警告框标题
     * @param msg  警告框消息
     * @param alertCallback  回调方法集合
     */
    public static void shortAlertSingle(Context context, boolean canceledOnTouchOutside, String title, String msg, final AlertCallback alertCallback) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.confirm_dialog);

        TextView txt_title = (TextView) window.findViewById(R.id.confirm_dialog_title);
        TextView txt_msg = (TextView) window.findViewById(R.id.confirm_dialog_msg);
        Button btn_confirm = (Button) window.findViewById(R.id.confirm_dialog_ok);
        Button btn_cancel = (Button) window.findViewById(R.id.confirm_dialog_cancel);
        Button btn_confirm_single = (Button) window.findViewById(R.id.confirm_dialog_ok_single);

        // Inverse of shortAlert: the pair is hidden and only the single confirm button is shown
        // and clickable.
        btn_cancel.setVisibility(View.GONE);
        btn_confirm.setVisibility(View.GONE);
        btn_confirm_single.setVisibility(View.VISIBLE);

        txt_title.setText(title==null ? "温馨提示" : title);
        txt_msg.setText(msg==null ? "" : msg);

        // Only confirmCallback can fire from this dialog; cancelCallback is never called here,
        // though implementers must still provide it.
        btn_confirm_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCallback.confirmCallback();
                dialog.cancel();
            }
        });
    }

    /**
     * 消息提示(可定制按钮文字)
     * @param context           上下文
     * @param canceledOnTouchOutside  是否点击框外取消
     * @param title      警告框标题
     * @param msg  警告框消息
     * @param alertCallback  回调方法集合
     * @param confirm  确定按钮显示文字
     * @param cancel  取消按钮显示文字
     */
    public static void shortAlert2(Context context, boolean canceledOnTouchOutside, String title, String msg, final AlertCallback alertCallback, String confirm, String cancel) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.confirm_dialog);

        TextView txt_title = (TextView) window.findViewById(R.id.confirm_dialog_title);
        TextView txt_msg = (TextView) window.findViewById(R.id.confirm_dialog_msg);
        Button btn_confirm = (Button) window.findViewById(R.id.confirm_dialog_ok);
        Button btn_cancel = (Button) window.findViewById(R.id.confirm_dialog_cancel);
        Button btn_confirm_single = (Button) window.findViewById(R.id.confirm_dialog_ok_single);

        // Labels go on all three buttons, hidden ones included, so the confirm text shows on
        // whichever confirm button is visible.
        btn_confirm.setText(confirm);
        btn_cancel.setText(cancel);
        btn_confirm_single.setText(confirm);

        btn_cancel.setVisibility(View.VISIBLE);
        btn_confirm.setVisibility(View.VISIBLE);
        btn_confirm_single.setVisibility(View.GONE);

        txt_title.setText(title==null ? "温馨提示" : title);
        txt_msg.setText(msg==null ? "" : msg);

        // Listener wiring is the same as in shortAlert; only the button labels differ.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCallback.confirmCallback();
                dialog.cancel();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCallback.cancelCallback();
                dialog.cancel();
            }
        });

    }

    /**
     * 消息提示
     * @param context           上下文
     * @param canceledOnTouchOutside  是否点击框外取消
     * @param title      警告框标题
     * @param msg  警告框消息
     * @param alertCallback  回调方法集合
     * @param confirm  确定按钮显示文字
     * @param cancel  取消按钮显示文字
     */
    public static void shortAlertSingle2(Context context, boolean canceledOnTouchOutside, String title, String msg, final AlertCallback alertCallback, String confirm, String cancel) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.confirm_dialog);

        TextView txt_title = (TextView) window.findViewById(R.id.confirm_dialog_title);
        TextView txt_msg = (TextView) window.findViewById(R.id.confirm_dialog_msg);
        Button btn_confirm = (Button) window.findViewById(R.id.confirm_dialog_ok);
        Button btn_cancel = (Button) window.findViewById(R.id.confirm_dialog_cancel);
        Button btn_confirm_single = (Button) window.findViewById(R.id.confirm_dialog_ok_single);

        btn_confirm.setText(confirm);
        btn_cancel.setText(cancel);
        btn_confirm_single.setText(confirm);

        // Single-button form as in shortAlertSingle, but with the caller's confirm label on the
        // visible button.
        btn_cancel.setVisibility(View.GONE);
        btn_confirm.setVisibility(View.GONE);
        btn_confirm_single.setVisibility(View.VISIBLE);

        txt_title.setText(title==null ? "温馨提示" : title);
        txt_msg.setText(msg==null ? "" : msg);

        // Pressing the one button calls confirmCallback and then cancels; as in shortAlertSingle,
        // cancelCallback is never called.
        btn_confirm_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCallback.confirmCallback();
                dialog.cancel();
            }
        });
    }
}
