/*
 * Builds an alert dialog in code rather than from a layout. The Builder collects texts, colours,
 * an icon and listeners through chained setters. build() then lays out a vertical column with an
 * optional icon, the title, the message and a row holding the negative and then the positive
 * button, shows the dialog and returns it. Each button runs its listener, if there is one, and
 * then dismisses the dialog.
 */
package com.obneza.fancydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with an icon, a title, a message and a positive and a negative button. Builder.build() shows it.
 * Its views use the platform ids android.R.id.icon, title, message, button1 (positive) and button2 (negative).
 */
public class FancyAlertDialogs {

    public static class Builder {
        private final Context context;
        private String title, message, positiveBtnText, negativeBtnText;
        /**
         * The background defaults to white. Both button colours start at 0, which button() treats
         * as "keep the platform button background".
         */
        private int bgColor = Color.WHITE, pBtnColor, nBtnColor;
        private Animation animation;
        private Drawable icon;
        /**
         * The icon stays hidden unless setIcon is called with Icon.Visible and a drawable.
         */
        private Icon visibility = Icon.Gone;
        /**
         * Cancelling, for example with the back key, is allowed unless isCancellable(false) is
         * called.
         */
        private boolean cancel = true;
        private FancyAlertDialogListener pListener, nListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundColor(int bgColor) { this.bgColor = bgColor; return this; }
        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setPositiveBtnText(String text) { this.positiveBtnText = text; return this; }
        public Builder setPositiveBtnBackground(int color) { this.pBtnColor = color; return this; }
        public Builder setNegativeBtnText(String text) { this.negativeBtnText = text; return this; }
        public Builder setNegativeBtnBackground(int color) { this.nBtnColor = color; return this; }
        public Builder setAnimation(Animation animation) { this.animation = animation; return this; }
        public Builder isCancellable(boolean cancel) { this.cancel = cancel; return this; }
        public Builder setIcon(Drawable icon, Icon visibility) { this.icon = icon; this.visibility = visibility; return this; }
        public Builder OnPositiveClicked(FancyAlertDialogListener listener) { this.pListener = listener; return this; }
        public Builder OnNegativeClicked(FancyAlertDialogListener listener) { this.nListener = listener; return this; }

        /** Makes the dialog and shows it. */
        public Dialog build() {
            // A new dialog is built and shown on every call, so calling build() twice gives two
            // separate dialogs.
            final Dialog dialog = new Dialog(context);
            dialog.setCancelable(cancel);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            // Padding is given in pixels, not dp, so it looks smaller on denser screens.
            root.setPadding(40, 40, 40, 40);
            root.setBackgroundColor(bgColor);
            // Both conditions are needed: a Visible setting with a null drawable still shows no
            // icon.
            if (visibility == Icon.Visible && icon != null) {
                ImageView iv = new ImageView(context);
                iv.setId(android.R.id.icon);
                iv.setImageDrawable(icon);
                root.addView(iv);
            }
            TextView t = new TextView(context);
            t.setId(android.R.id.title);
            t.setTextSize(20);
            t.setText(title);
            root.addView(t);
            TextView m = new TextView(context);
            m.setId(android.R.id.message);
            m.setText(message);
            root.addView(m);
            LinearLayout buttons = new LinearLayout(context);
            // The negative button is added first, so it sits on the start side of the horizontal
            // row, before the positive one.
            buttons.addView(button(dialog, android.R.id.button2, negativeBtnText, nBtnColor, nListener));
            buttons.addView(button(dialog, android.R.id.button1, positiveBtnText, pBtnColor, pListener));
            root.addView(buttons);
            dialog.setContentView(root);
            // show() runs inside build(), so the caller receives a dialog that is already visible
            // and needs no further call.
            dialog.show();
            return dialog;
        }

        private Button button(final Dialog dialog, int id, String text, int color, final FancyAlertDialogListener listener) {
            Button b = new Button(context);
            b.setId(id);
            b.setText(text);
            // 0 means "unset", so a caller cannot ask for a fully transparent colour (0x00000000)
            // through these setters.
            if (color != 0) b.setBackgroundColor(color);
            b.setOnClickListener(v -> {
                // The listener runs before dismiss, so it can still use the dialog; with a null
                // listener, the button only closes the dialog.
                if (listener != null) listener.OnClick();
                dialog.dismiss();
            });
            return b;
        }
    }
}
