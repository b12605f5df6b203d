/*
 * Applies font files from the app's assets to views. applyFontRecursive walks a view tree
 * depth-first and sets a typeface on each leaf view it recognises. fontAssetPath turns an integer
 * font type into an asset path, and both public methods call it first. Assets are loaded through
 * the application context from App.getContext(), so that context must exist before either method
 * runs.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import com.zenvira.tellalix.App;

public class FontUtils
{
    /**
     * Containers are not styled themselves; each child gets its own recursive call with the same
     * fontType. Because each call has its own try block, a failure on one child is caught inside
     * that child's call and its siblings are still styled.
     */
    public static void applyFontRecursive(View v, int fontType)
    {
        if (v == null)
        {
            return;
        }

        // The path is resolved on every call, including calls for containers that never use it.
        String fontName = fontAssetPath(fontType);
        Context mContext = App.getContext();

        try
        {
            // Branches are tested in order and only the first match runs, so ViewGroup comes first
            // to make containers traverse rather than style. EditText and Button come before
            // TextView because both are TextView subclasses.
            if (v instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0 ; i < vg.getChildCount(); i++)
                {
                    View child = vg.getChildAt(i);
                    applyFontRecursive(child, fontType);
                }

            }
            else if (v instanceof EditText)
            {
                // createFromAsset loads a fresh Typeface for every leaf view; nothing is cached
                // between views or calls.
                Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
                EditText et = (EditText) v;
                et.setTypeface(myTypeface);
            }
            else if (v instanceof Button)
            {
                Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
                Button button = (Button) v;
                button.setTypeface(myTypeface);
            }
            else if (v instanceof TextView)
            {
                Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
                TextView tv = (TextView) v;
                tv.setTypeface(myTypeface);
            }
            else if (v instanceof SwitchCompat)
            {

                Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
                SwitchCompat switchCompat = (SwitchCompat) v;
                switchCompat.setTypeface(myTypeface);
            }
            else if (v instanceof AppCompatEditText)
            {
                Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
                AppCompatEditText switchCompat = (AppCompatEditText) v;
                switchCompat.setTypeface(myTypeface);
            }
            else if (v instanceof Spinner)
            {
                Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
                AppCompatEditText switchCompat = (AppCompatEditText) v;
                switchCompat.setTypeface(myTypeface);
            }
            else if (v instanceof AppCompatButton)
            {
                Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
                AppCompatEditText switchCompat = (AppCompatEditText) v;
                switchCompat.setTypeface(myTypeface);
            }
            else if (v instanceof CheckBox)
            {
                Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
                CheckBox switchCompat = (CheckBox) v;
                switchCompat.setTypeface(myTypeface);
            }

        }
        catch(Exception ex)
        {
            // Any exception, such as a missing asset file, is printed and leaves this view with
            // its current typeface.
            ex.printStackTrace();
        }


    }

    /**
     * Unlisted values fall back to the Regular file. For example, fontType 2 gives
     * "font/SFCompactDisplay-Bold.otf", while 3 or 7 hit no case and return the Regular path.
     */
    public static String fontAssetPath(int fontType){

        // The default is set before the switch so the method never returns null.
        String fontName = "font/SFCompactDisplay-Regular.otf";

        switch (fontType){
            case Typeface.NORMAL:
                fontName = "font/SFCompactDisplay-Regular.otf";
                break;
            case 2:
                fontName = "font/SFCompactDisplay-Bold.otf";
                break;
            case 4:
                fontName = "font/SFCompactDisplay-Light.otf";
                break;
            case 8:
                fontName = "font/SFCompactDisplay-Thin.otf";
                break;
            case 9:
                fontName = "font/SFCompactDisplay-Ultralight.otf";
                break;

            // Case 5 has no break, so it falls into case 6's break and keeps the Medium path; 6
            // itself keeps the default Regular path.
            case 5:
                fontName = "font/SFCompactDisplay-Medium.otf";
            case 6:
                break;
        }
        return fontName;
    }

    /**
     * Unlike applyFontRecursive, this has no try block, so a missing asset makes createFromAsset
     * throw to the caller.
     */
    public static void applyFontToCheckBox(CheckBox checkBox, int fontType) {
        String fontName = fontAssetPath(fontType);
        Typeface myTypeface = Typeface.createFromAsset(App.getContext().getAssets(), fontName);
        checkBox.setTypeface(myTypeface);
    }
}
