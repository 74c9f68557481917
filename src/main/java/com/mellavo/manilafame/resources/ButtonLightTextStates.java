package com.mellavo.manilafame.resources;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * Light text for buttons on a coloured background: white, half transparent while disabled.
 */
public class ButtonLightTextStates extends ColorStateList {

    public ButtonLightTextStates() {
        super(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{0x80FFFFFF, Color.WHITE});
    }
}
