package com.ralviria.qqy.util.confirm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.qqy.R;

/**
 * 个性化警告框
 */
public class CustomAlertDialog extends AlertDialog {
    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomAlertDialog(Context context) {
        super(context);
    }

    /**
     * Collects texts, listeners and an optional content view. create() applies them to the shared
     * confirm_dialog layout.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // The string resource must be plain text. getText returns a styled Spanned for
            // marked-up resources, and the String cast would then throw.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            // Same plain-text requirement as setMessage(int).
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog. If a message is set, the
         * contentView is not added to the Dialog...
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // Used only when no message is set, since the message takes precedence.
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            // OnClickListener here is DialogInterface.OnClickListener, inherited through
            // AlertDialog. The resource must be plain text, as in setMessage(int).
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each call creates and already shows a new dialog. The caller receives it visible and
            // need not call show().
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            // Shown before setContentView so AlertDialog's own layout is installed first and then
            // replaced by confirm_dialog.
            dialog.show();
            Window window = dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Tapping outside never closes this dialog, and the Builder offers no setting to
            // change that.
            dialog.setCanceledOnTouchOutside(false);

            window.setContentView(R.layout.confirm_dialog);

            // set the dialog title
            ((TextView) window.findViewById(R.id.confirm_dialog_title)).setText(title);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) window.findViewById(R.id.confirm_dialog_ok))
                        .setText(positiveButtonText);
                // A button with text but no listener stays visible, and no click handler is
                // attached to it here.
                if (positiveButtonClickListener != null) {
                    ((Button) window.findViewById(R.id.confirm_dialog_ok))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives the dialog and BUTTON_POSITIVE. The
                                    // dialog is not dismissed here, so the listener must do that
                                    // if wanted.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                window.findViewById(R.id.confirm_dialog_ok).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) window.findViewById(R.id.confirm_dialog_cancel))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) window.findViewById(R.id.confirm_dialog_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Receives BUTTON_NEGATIVE. As with the positive button,
                                    // dismissing is left to the listener.
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                window.findViewById(R.id.confirm_dialog_cancel).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) window.findViewById(R.id.confirm_dialog_msg)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) window.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) window.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // With both message and contentView null, the message view is left untouched. A
            // contentView that already has a parent makes addView throw, so one view cannot serve
            // two create() calls.
            return dialog;
        }

    }
}
