package com.cyvavia.lyricmakerplus;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Reacts to a song being previewed: hides the soft keyboard so it does not cover the song.
 */
public class PreviewHelper {

    public static void onPreview(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With no view focused there is no window token to pass, so the keyboard is left as it is.
        if (focused != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
