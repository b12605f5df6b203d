package app.dialog;

import android.app.Dialog;

public class BaseDialog extends Dialog {

    /**
     * Passes a null context to Dialog; this is the only constructor.
     */
    protected BaseDialog() {
        super(null);
    }
}
