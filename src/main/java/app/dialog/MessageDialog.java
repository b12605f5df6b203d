/*
 * Builds a dialog from the dialog_message layout, with a title, a scrollable message and positive
 * and negative buttons, all hidden at construction. Each setter fills in and reveals one part, so
 * only the parts a caller sets appear. A button given no listener just dismisses. dismiss does
 * nothing while the owning Activity is finishing or the dialog is not showing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zenvira.tellalix.R;

public class MessageDialog extends Dialog {

    public Context context;

    public AppCompatTextView titleView;
    public AppCompatTextView messageView;
    public AppCompatButton positiveButton;
    public AppCompatButton negativeButton;

    public MessageDialog(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_message, null);
        setContentView(view);
        titleView = (AppCompatTextView) view.findViewById(R.id.title);
        messageView = (AppCompatTextView) view.findViewById(R.id.description);
        // Lets long messages scroll inside the text view.
        messageView.setMovementMethod(new ScrollingMovementMethod());
        positiveButton = (AppCompatButton) view.findViewById(R.id.positiveButton);
        negativeButton = (AppCompatButton) view.findViewById(R.id.negativeButton);
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        // Default title color; calling applyTextColor(true) afterwards switches to the inverted
        // color.
        applyTextColor(false);
    }

    @Override
    public void dismiss() {
        // A finishing Activity context makes this return, and super is called only while showing,
        // so repeated or late calls do nothing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (isShowing()) {
            super.dismiss();
        }
    }

    private void onPositiveClick(View view) {
        dismiss();
    }

    private void onNegativeClick(View view) {
        dismiss();
    }

    public void setNegativeButton(int text, final View.OnClickListener listener) {
        setNegativeButton(context.getString(text), listener);
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton.setText(text);
        // A supplied listener replaces the default, so it must call dismiss itself if the dialog
        // should close.
        final View.OnClickListener finalListener = listener == null ? view -> onNegativeClick(view) : listener;
        negativeButton.setOnClickListener(finalListener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setTitleText(final String text) {
        // titleView is assigned in the constructor, so it is null here only if the layout lacks
        // the view.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }

    /**
     * Resolves the string through the dialog's context, then reveals the message view.
     */
    public void setMessage(int messageId) {
        setMessageText(context.getString(messageId));
    }

    public void setPositiveButton(int text) {
        setPositiveButton(context.getString(text), null);
    }

    public void setPositiveButton(int text, final View.OnClickListener listener) {
        setPositiveButton(context.getString(text), listener);
    }

    public void setMessageText(final String text) {
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(text);
        }
    }

    public void applyTextColor(boolean invert) {
        // Only the title color changes; from M it is read through ContextCompat, and before that
        // through Resources.getColor(int).
        int sdkVersion = Build.VERSION.SDK_INT;
        if (invert) {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.dialog_title_inverted));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.dialog_title_inverted));
            }
        } else {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.dialog_title_default));
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.dialog_title_default));
            }
        }
    }

    /**
     * Same effect as setPositiveButton(int): the label is set and the default dismissing listener
     * is attached.
     */
    public void setPositiveButtonLabel(int text) {
        setPositiveButton(context.getString(text), null);
    }

    public void setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton.setText(text);
        // As with the negative button, a null listener selects the dismissing default.
        final View.OnClickListener finalListener = listener == null ? view -> onPositiveClick(view) : listener;
        positiveButton.setOnClickListener(finalListener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setTitle(int titleId) {
        // Routes the framework's setTitle(int) into the layout's title view, because initViews
        // removed the window title feature.
        setTitleText(context.getString(titleId));
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }
}
