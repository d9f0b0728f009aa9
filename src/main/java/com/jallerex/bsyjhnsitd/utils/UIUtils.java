/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package com.jallerex.bsyjhnsitd.utils;

import android.widget.Toast;

import com.jallerex.bsyjhnsitd.MyApplication;

public class UIUtils {

    public static void showShortToast(String text) {
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
