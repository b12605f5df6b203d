/*
 * Gives fragments one shared accessor for the app's private settings preferences, opened by the
 * package name from TransferConfig.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.zenvira.tellalix.App;

import app.config.TransferConfig;

public class BaseFragment extends Fragment {

    public static SharedPreferences getPreferences(){

        return App.getInstance().getSharedPreferences(TransferConfig.settingsPackageName, Context.MODE_PRIVATE);
    }


}
