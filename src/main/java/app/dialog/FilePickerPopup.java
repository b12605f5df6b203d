/*
 * Shows a focusable popup near the bottom of the screen with a grid of file extensions and an
 * input row for adding new ones; the app's session manager is the grid's adapter. showPopup
 * inflates the layout, sizes and places the window from the screen height, and adds a global
 * layout listener on the anchor that shrinks the popup while the keyboard is up. It also picks the
 * empty or content layout depending on storage permission. Cancel, outside dismissal and
 * dismissPopup all share one teardown guarded by the dismissed flag, and that teardown needs
 * anchorView to still be set when the listener is removed.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.filetypes.ExtensionAdapter;
import app.util.PermissionUtils;

public class FilePickerPopup implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, ExtensionAdapter.AddClickListener {

    public View anchorView;
    public Activity activity;
    /**
     * Reset by showPopup and set by the first teardown, so any later dismiss path does nothing.
     */
    public boolean dismissed;
    public int popupWidth;
    public int popupHeight;
    public PopupWindow popupWindow;
    public RelativeLayout emptyLayout;
    public RelativeLayout contentLayout;
    public LinearLayout inputLayout;
    public EditText inputField;

    /**
     * Cleared by dismissPopup, which the window's dismiss listener also reaches after a cancel.
     */
    public boolean showing;
    public GridView gridView;
    public OnSubmitListener callback;


    public interface OnSubmitListener {
        void onSubmit();
    }

    public FilePickerPopup(Activity activity, OnSubmitListener callback) {
        this.activity = activity;
        this.callback = callback;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registers this instance as the session manager's addListener.
        App.getInstance().sessionManager.addListener = this;
    }

    private void setupAdapter() {
        gridView.setAdapter(App.getInstance().sessionManager);
    }

    /**
     * The flag is set before popupWindow.dismiss(), so the dismiss listener's call into
     * dismissPopup only clears showing; anchorView is nulled after removeLayoutListener, which
     * dereferences it.
     */
    private void onCancelClick(View view) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        removeLayoutListener();
        anchorView = null;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    private void onDismissed() {
        dismissPopup();
    }

    @Override
    public void onAddClick() {
        inputLayout.setVisibility(View.VISIBLE);
        inputField.requestFocus();
    }

    /**
     * Unlike onCancelClick, this leaves anchorView set; the layout listener is still removed.
     */
    public final void dismissPopup() {
        showing = false;
        if (dismissed) {
            return;
        }
        dismissed = true;
        removeLayoutListener();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Requires a non-null anchorView from a prior showPopup; the version check chooses the newer
     * removal method or the older name.
     */
    public final void removeLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    public PopupWindow showPopup(View parent, int height) {
        showing = true;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_file_picker, null, false);
        dismissed = false;
        AppCompatButton cancel = (AppCompatButton) view.findViewById(R.id.cancel);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        AppCompatTextView status = (AppCompatTextView) view.findViewById(R.id.status);
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        inputLayout = (LinearLayout) view.findViewById(R.id.inputLayout);
        inputField = (EditText) view.findViewById(R.id.input);
        AppCompatButton submitButton = (AppCompatButton) view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // Posted, so the adapter is attached after showPopup returns; on first show the
        // updateContentVisibility(false) call below finds no adapter and skips
        // notifyDataSetChanged.
        App.getInstance().uiHandler.post(() -> {
            setupAdapter();
        });
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screen = new Point();
        display.getSize(screen);
        int screenWidth = screen.x;
        int screenHeight = screen.y;
        int pickerOffset = height;
        height = screenHeight - height;

        // For a 2000 px screen, height 1000 and width 1080: padding 35, cancelHeight 55,
        // popupHeight 910, popupWidth 951; the top sits at 1035 and the bottom at 1945, leaving 55
        // px below.
        int padding = (int) (pickerOffset * 0.035f);
        int cancelHeight = (int) (pickerOffset * 0.055f);
        popupWidth = screenWidth - (int) (screenWidth * 0.12f);
        popupHeight = pickerOffset - (padding + cancelHeight);

        popupWindow = new PopupWindow(view, popupWidth, popupHeight, true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_background));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        anchorView = parent;
        parent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, height + padding);
        cancel.setOnClickListener(view1 -> onCancelClick(view1));
        // Without read storage permission the empty layout shows the permission message with the
        // spinner hidden.
        if (!PermissionUtils.isPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            updateContentVisibility(true);
            progressBar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(activity.getString(R.string.permission_denied));
        } else {
            updateContentVisibility(false);
        }
        // Routes outside or system dismissals through dismissPopup so the layout listener is
        // removed.
        popupWindow.setOnDismissListener(() -> onDismissed());
        return popupWindow;
    }

    public void updateContentVisibility(boolean showEmpty) {
        if (!showing) {
            return;
        }
        if (showEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            if (gridView.getAdapter() != null) {
                App.getInstance().sessionManager.notifyDataSetChanged();
            }
        }
    }

    // Shrinks the popup while the soft keyboard covers more than 15% of the screen
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (anchorView == null) {
                return;
            }
            Rect r = new Rect();
            anchorView.getWindowVisibleDisplayFrame(r);
            int screenHeight = anchorView.getRootView().getHeight();
            // Root 2000 and visible bottom 1400 give 600, above 300, so the height becomes
            // (int)(910 * 0.70) = 637; otherwise the full popupHeight is restored.
            int keypadHeight = screenHeight - r.bottom;
            if (popupWindow != null) {
                if (keypadHeight > screenHeight * 0.15) {
                    popupWindow.update(popupWidth, (int) (popupHeight * 0.70));
                } else {
                    popupWindow.update(popupWidth, popupHeight);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            String input = inputField.getText().toString();
            // Emptiness is checked before trimming, and only one leading dot is removed: "  .mp4 "
            // becomes "mp4", "..mp4" becomes ".mp4".
            if (TextUtils.isEmpty(input)) {
                return;
            }
            input = input.trim();
            if (input.startsWith(".")) {
                input = input.substring(1);
            }
            // When addExtension returns false, the text and input row stay and the callback is not
            // fired.
            if (!App.getInstance().sessionManager.addExtension(input)) {
                return;
            }
            inputField.setText("");
            callback.onSubmit();
            inputLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
