/*
 * Shows short toasts through one cached helper built on the application context.
 */
package com.lanlevio.audio.converter.audiopicker;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static ToastUtil instance;
    private final Context context;

    private ToastUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ToastUtil getInstance(Context context) {
        // A new helper is built on first use and whenever the caller's application context differs
        // from the cached one; only the application context is kept, so no activity stays
        // referenced by the static field.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
