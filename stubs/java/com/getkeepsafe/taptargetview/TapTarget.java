/*
 * Stand-in for the TapTargetView library's TapTarget. Its served releases take no
 * android.support.v7.widget.Toolbar, so this one is written from MainActivity's calls, with only
 * the members that it calls: a target is a title, a description and bounds found when it is shown.
 */
package com.getkeepsafe.taptargetview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class TapTarget {

    final CharSequence title;
    final CharSequence description;
    int titleTextDimen;
    boolean drawShadow;
    boolean tintTarget = true;
    boolean cancelable = true;
    Drawable icon;
    private int id = -1;

    /**
     * A null title is accepted here, unlike TapTargetView, whose constructor throws
     * IllegalArgumentException when the title is null.
     */
    private TapTarget(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    /** The target's bounds in its window, found each time the target is laid out. */
    abstract Rect bounds();

    public static TapTarget forBounds(final Rect bounds, CharSequence title, CharSequence description) {
        return new TapTarget(title, description) {
            @Override
            Rect bounds() {
                return new Rect(bounds);
            }
        };
    }

    public static TapTarget forView(final View view, CharSequence title, CharSequence description) {
        return new TapTarget(title, description) {
            @Override
            Rect bounds() {
                return boundsOf(view);
            }
        };
    }

    public static TapTarget forToolbarNavigationIcon(final Toolbar toolbar, CharSequence title, CharSequence description) {
        return new TapTarget(title, description) {
            @Override
            Rect bounds() {
                return boundsOf(findImage(toolbar, toolbar.getNavigationIcon()));
            }
        };
    }

    public static TapTarget forToolbarMenuItem(final Toolbar toolbar, final int menuItemId, CharSequence title, CharSequence description) {
        return new TapTarget(title, description) {
            @Override
            Rect bounds() {
                return boundsOf(toolbar.findViewById(menuItemId));
            }
        };
    }

    public static TapTarget forToolbarOverflow(final Toolbar toolbar, CharSequence title, CharSequence description) {
        return new TapTarget(title, description) {
            @Override
            Rect bounds() {
                return boundsOf(findImage(toolbar, toolbar.getOverflowIcon()));
            }
        };
    }

    private static Rect boundsOf(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    // The toolbar's navigation and overflow buttons are the image views that show its icons
    private static View findImage(ViewGroup group, Drawable drawable) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof ViewGroup ? findImage((ViewGroup) child, drawable) : null;
            if (found != null) return found;
            if (child instanceof ImageView && ((ImageView) child).getDrawable() == drawable) return child;
        }
        return null;
    }

    public TapTarget titleTextDimen(int dimen) {
        this.titleTextDimen = dimen;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        this.drawShadow = draw;
        return this;
    }

    public TapTarget tintTarget(boolean tint) {
        this.tintTarget = tint;
        return this;
    }

    public TapTarget cancelable(boolean status) {
        this.cancelable = status;
        return this;
    }

    /**
     * This stub stores the drawable as given, while TapTargetView's icon(Drawable) also sets the
     * drawable's bounds to its intrinsic width and height.
     */
    public TapTarget icon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public TapTarget id(int id) {
        this.id = id;
        return this;
    }

    public int id() {
        return id;
    }
}
