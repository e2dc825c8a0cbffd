/*
 * Holder for one menu button's background drawable, width and icon resource id, read directly by
 * the list in the same package.
 */
package com.pelratix.YCNetCarPassenger.controller.personcentre.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单中的一项
 */
public class SwipeMenuItem {
    Drawable background;
    /**
     * Passed straight to the button's layout params, so it is in pixels; left at 0, the button has
     * no width.
     */
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
