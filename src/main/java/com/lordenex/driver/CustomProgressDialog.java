/*
 * A loading dialog that shows a message beside a logo swinging back and forth, centred on screen,
 * without dimming what lies behind it.
 */
package com.lordenex.driver;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {
    public TextView messageTv;
    public ImageView logo;

    public CustomProgressDialog(Context context) {
        this(context, R.style.MyDialogStyle, "");
    }

    public CustomProgressDialog(Context context, String string) {
        this(context, R.style.MyDialogStyle, string);
    }

    public CustomProgressDialog(Context context, int theme, String string) {
        super(context, theme);
        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.custom_progress_dialog);
        messageTv = (TextView) findViewById(R.id.tv_message);
        messageTv.setText(string);
        logo = (ImageView) findViewById(R.id.logoprogress);
        getWindow().getAttributes().gravity = Gravity.CENTER;// 居中
        // A dim amount of 0 leaves the content behind fully visible.
        getWindow().getAttributes().dimAmount = 0.0f;
        // Each swing from -60 to 60 degrees takes 1500 ms, and 20 reversing repeats give 21
        // swings, about 31.5 s in all. It starts here when the dialog is built, not when it is
        // shown.
        ObjectAnimator animator = ObjectAnimator.ofFloat(logo, "rotation", -60f, 60f);
        animator.setDuration(1500);
        animator.setRepeatCount(20);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setMessage(String s) {
        messageTv.setText(s);
    }


}
