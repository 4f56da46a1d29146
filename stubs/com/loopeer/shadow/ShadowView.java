// Stand-in for the com.loopeer shadow library's card view (not served here): a FrameLayout
// that shows its children on a white card raised by elevation.
package com.loopeer.shadow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ignores the library's shadow and corner XML attributes.
        setBackgroundColor(Color.WHITE);
        setElevation(6 * getResources().getDisplayMetrics().density);
    }
}
