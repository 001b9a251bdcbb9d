// Stand-in for the easing library that ShineButton's animation calls, which is not served: the
// interpolator of its one curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    public EasingInterpolator(Ease ease) {
    }

    /**
     * Quartic ease-out: fast at first, slowing down to the end.
     */
    @Override
    public float getInterpolation(float input) {
        float left = 1 - input;
        return 1 - left * left * left * left;
    }
}
