/*
 * Checks the size picker, started with a width of 1000 and a height of 720 passed as string
 * extras. It covers the ratio buttons, the mode swap, and what OK and cancel return.
 */
package com.lanlevio.audio.converter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanlevio.audio.converter.activity.ResolutionSelectorDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResolutionSelectorDialogActivityTest {

    private ResolutionSelectorDialogActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResolutionSelectorDialogActivity.class)
                .putExtra("_Width", "1000").putExtra("_Height", "720");
        return Robolectric.buildActivity(ResolutionSelectorDialogActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ratioScalesSwapAndOkReturnsTheShownSize() {
        ResolutionSelectorDialogActivity activity = start();
        // In width mode 16:9 gives 720 × 16 / 9 = 1280 for the width, replacing the 1000 it was
        // started with.
        activity.findViewById(R.id._16_9_btn).performClick();
        assertEquals("1280", text(activity, R.id.finalWidth));

        // Swapping the mode exchanges the two shown values.
        activity.findViewById(R.id.change_mod).performClick();
        assertEquals("720", text(activity, R.id.finalWidth));
        assertEquals("1280", text(activity, R.id.finalHeight));
        // In height mode the ratio writes its result into the height.
        activity.findViewById(R.id._4_3_btn).performClick();
        // 1280 × 4 / 3 = 1706.67, shown with the fraction dropped.
        assertEquals("1706", text(activity, R.id.finalHeight));

        // OK returns the shown size written as width x height, along with the last ratio chosen.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("720x1706", shadowOf(activity).getResultIntent().getStringExtra("Resolution"));
        assertEquals("4:3", shadowOf(activity).getResultIntent().getStringExtra("ratio"));
    }

    @Test
    public void cancelReturnsCanceled() {
        ResolutionSelectorDialogActivity activity = start();
        activity.findViewById(R.id.btn_cancle).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
