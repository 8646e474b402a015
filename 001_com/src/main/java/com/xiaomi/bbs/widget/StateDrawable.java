package com.xiaomi.bbs.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers that dim while their view is pressed or disabled, so a plain icon shows its states
 * without separate pressed art.
 */
public class StateDrawable extends LayerDrawable {

    /**
     * Alpha range is 0 to 255; pressed, selected or disabled draws at about half opacity.
     */
    private static final int ALPHA_NORMAL = 255;
    private static final int ALPHA_PRESSED = 128;

    public StateDrawable(Drawable[] layers) {
        super(layers);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        // Dimmed unless state_enabled is present, so a state set without it counts as disabled.
        boolean enabled = false;
        for (int state : states) {
            // Selected looks the same as pressed.
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                pressed = true;
            } else if (state == android.R.attr.state_enabled) {
                enabled = true;
            }
        }
        setAlpha(pressed || !enabled ? ALPHA_PRESSED : ALPHA_NORMAL);
        // Redraws at the new alpha.
        invalidateSelf();
        return super.onStateChange(states);
    }
}
