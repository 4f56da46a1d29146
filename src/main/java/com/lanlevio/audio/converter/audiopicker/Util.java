/*
 * Lets a caller check an intent before starting it, e.g. to show a message instead when no
 * installed app handles it.
 */
package com.lanlevio.audio.converter.audiopicker;

import android.content.Context;
import android.content.Intent;

public class Util {

    /** True when an installed activity can take the intent. */
    public static boolean detectIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
