/*
 * Builds TapTarget highlights for a view with fixed blue and gray colours, a shadow, and a
 * transparent, untinted target. The duration argument becomes the target radius, scaled by 1.7
 * once the app is initialized and animation is enabled.
 */
package app.util;

import android.view.View;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import com.getkeepsafe.taptargetview.TapTarget;

public class SnackbarUtils {
    /**
     * Public and mutable, so changing it affects every later showDefaultMessage call.
     */
    public static int defaultDuration = 60;

    public static TapTarget showDefaultMessage(View view, String tag, String text) {
        return showMessage(view,tag, text, defaultDuration);
    }

    public static TapTarget showMessage(View view, String tag, CharSequence text, int duration){

        return createMessage(view, tag, text, duration, true);
    }

    public static TapTarget createMessage(View view, String tag, CharSequence text, int duration, boolean animationEnabled){
        TapTarget newMsg = null;

        // Example: duration 60 gives (int)(60 × 1.7) = 102 when the app is initialized and
        // animation is enabled, otherwise it stays 60.
        int finalDuration = App.getInstance().initialized && animationEnabled?(int)(duration*1.7):duration;
        newMsg = TapTarget.forView(view, tag, text);
        newMsg.outerCircleColor(R.color.default_blue);
        newMsg.targetCircleColor(R.color.default_blue);
        newMsg.textColor(R.color.my_gray);
        newMsg.descriptionTextColor(R.color.default_blue);
        newMsg.descriptionTextAlpha(0.9f);
        newMsg.drawShadow(true);
        newMsg.tintTarget(false);
        newMsg.transparentTarget(true);
        newMsg.targetRadius(finalDuration);

        return newMsg;
    }
}
