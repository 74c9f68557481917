package com.mellavo.manilafame.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.mellavo.manilafame.util.PreferencesWrapper;

/**
 * An activity's resources with the event's colours: a colour resource named like a field of the
 * content "color" node (primaryColor, secondaryColor, ...) answers the stored value when one is
 * stored and readable, and its resource value otherwise.
 */
public class Res extends Resources {

    private final Context context;

    public Res(Context context, Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.context = context;
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        String color = PreferencesWrapper.getColor(context, getResourceEntryName(id));
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.trim());
            } catch (IllegalArgumentException e) {
                // Not a colour: the resource value stands.
            }
        }
        return super.getColor(id, theme);
    }
}
