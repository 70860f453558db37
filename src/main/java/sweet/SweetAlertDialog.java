package sweet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog of a type (success, warning...) with a title, a text and one confirm button. Its views use the
 * platform ids android.R.id.title, android.R.id.message and android.R.id.button1.
 */
public class SweetAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int alertType;
    private String titleText = "";
    private String contentText = "";
    private String confirmText = "OK";
    private OnSweetClickListener confirmClickListener;
    private TextView titleView, contentView;
    private Button confirmButton;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(40, 40, 40, 40);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(c);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(20);
        titleView.setTextColor(alertType == SUCCESS_TYPE ? Color.parseColor("#4CAF50")
                : alertType == NORMAL_TYPE ? Color.BLACK : Color.parseColor("#F27474"));
        contentView = new TextView(c);
        contentView.setId(android.R.id.message);
        confirmButton = new Button(c);
        confirmButton.setId(android.R.id.button1);
        confirmButton.setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        });
        root.addView(titleView);
        root.addView(contentView);
        root.addView(confirmButton);
        setContentView(root);
        setTitleText(titleText);
        setContentText(contentText);
        setConfirmText(confirmText);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        if (titleView != null) titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        if (contentView != null) contentView.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        dismiss();
    }
}
