/*
 * Stand-in for the TapTargetView library's TapTargetView, written from MainActivity's calls: a
 * view over the window that dims it but for the target, rings the target and shows its title and
 * description. A tap on the target calls onTargetClick; a tap elsewhere cancels a cancelable
 * target, and calls onOuterCircleClick on one that is not.
 */
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TapTargetView extends FrameLayout {

    private final ViewGroup parent;
    private final TapTarget target;
    private final Listener listener;
    private final ImageView spot;
    private final TextView text;
    private final int padding;
    private final Rect spotBounds = new Rect();

    private TapTargetView(Context context, ViewGroup parent, TapTarget target, Listener listener) {
        super(context);
        this.parent = parent;
        this.target = target;
        this.listener = listener == null ? new Listener() : listener;
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);

        spot = new ImageView(context);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(padding / 2, Color.WHITE);
        spot.setBackground(ring);
        spot.setScaleType(ImageView.ScaleType.CENTER);
        if (target.icon != null) {
            spot.setImageDrawable(target.icon);
            if (target.tintTarget) spot.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        spot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TapTargetView.this.listener.onTargetClick(TapTargetView.this);
            }
        });
        addView(spot);

        SpannableStringBuilder label = new SpannableStringBuilder(target.title);
        label.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (target.titleTextDimen != 0)
            label.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(target.titleTextDimen)), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (target.description != null) label.append("\n").append(target.description);
        text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setPadding(2 * padding, padding, 2 * padding, padding);
        if (target.drawShadow) text.setShadowLayer(padding / 2f, 0, padding / 4f, Color.BLACK);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Every tap outside the ring lands here; in the library only taps beyond the outer circle
        // cancel, and taps inside that circle call onOuterCircleClick even on a cancelable target.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TapTargetView.this.target.cancelable)
                    TapTargetView.this.listener.onTargetCancel(TapTargetView.this);
                else
                    TapTargetView.this.listener.onOuterCircleClick(TapTargetView.this);
            }
        });
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        return showFor(activity, (ViewGroup) activity.getWindow().getDecorView(), target, listener);
    }

    public static TapTargetView showFor(Dialog dialog, TapTarget target, Listener listener) {
        return showFor(dialog.getContext(), (ViewGroup) dialog.getWindow().getDecorView(), target, listener);
    }

    private static TapTargetView showFor(Context context, ViewGroup parent, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(context, parent, target, listener);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    // The target is found again at each layout, once the views it names have their places
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        spotBounds.set(target.bounds());
        spotBounds.inset(-padding, -padding);
        spot.measure(MeasureSpec.makeMeasureSpec(spotBounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spotBounds.height(), MeasureSpec.EXACTLY));
        spot.layout(spotBounds.left, spotBounds.top, spotBounds.right, spotBounds.bottom);
        int textTop = spotBounds.centerY() < getHeight() / 2
                ? spotBounds.bottom + padding : spotBounds.top - padding - text.getMeasuredHeight();
        text.layout(0, textTop, getWidth(), textTop + text.getMeasuredHeight());
    }

    /**
     * This stub only dims the window around the spot, while the library draws a coloured outer
     * circle and a target circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(spotBounds, Region.Op.DIFFERENCE);
        canvas.drawColor(0xCC000000);
        canvas.restore();
    }

    /**
     * This stub removes the view at once, while the library plays its closing animation first and
     * calls onTargetDismissed after it.
     */
    public void dismiss(boolean userInitiated) {
        parent.removeView(this);
        listener.onTargetDismissed(this, userInitiated);
    }

    /**
     * The library's Listener also has onTargetLongClick, which this stub never calls because it
     * sets no long-click handling.
     */
    public static class Listener {

        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onOuterCircleClick(TapTargetView view) {
        }

        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }
}
