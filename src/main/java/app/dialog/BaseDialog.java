package app.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    /**
     * Passes the given context to Dialog; this is the only constructor.
     */
    protected BaseDialog(Context context) {
        super(context);
    }
}
