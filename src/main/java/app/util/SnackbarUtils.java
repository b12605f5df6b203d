package app.util;

import android.view.View;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import app.ui.tour.b;

public class SnackbarUtils {
    /**
     * The duration that showDefaultMessage passes on.
     */
    public static int defaultDuration = 60;

    public static b showDefaultMessage(View view, String tag, String text) {
        return showMessage(view,tag, text, defaultDuration);
    }

    public static b showMessage(View view, String tag, CharSequence text, int duration){

        return createMessage(view, tag, text, duration, true);
    }

    public static b createMessage(View view, String tag, CharSequence text, int duration, boolean animationEnabled){
        b newMsg = null;

        // When the app is initialized and animation is on, the duration is multiplied by 1.7 and
        // truncated, so 60 becomes 102 and 3 becomes 5.
        int finalDuration = App.getInstance().initialized && animationEnabled?(int)(duration*1.7):duration;
        newMsg = b.j(view, tag, text);
        newMsg.m(R.color.default_blue);
        newMsg.o(R.color.default_blue);
        newMsg.r(R.color.my_gray);
        newMsg.f(R.color.default_blue);
        newMsg.c(0.9f);
        newMsg.i(true);
        newMsg.s(false);
        newMsg.v(true);
        newMsg.q(finalDuration);

        return newMsg;
    }
}
