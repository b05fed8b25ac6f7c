// Stand-in for the colour picker library's LightnessSlider: no registry serves the library. The
// app only hides it, so it is a plain view.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LightnessSlider extends View {

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
