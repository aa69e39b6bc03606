package com.zennero.vos.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Uses the MATRIX scale type, so the image matrix applies. When a drawable is set, setFrame scales
 * it uniformly to the view width, pivoting at the top-left corner.
 */
public class TopCenterImageView extends ImageView {

    public TopCenterImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCenterImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCenterImageView(final Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(final int l, final int t, final int r, final int b) {
        boolean changed;
        // With no drawable there is nothing to scale, so the frame is applied unchanged.
        if (this.getDrawable() == null) {
            changed = super.setFrame(l, t, r, b);
        } else {
            final Matrix matrix = getImageMatrix();
            // The new frame's width, as getWidth() still gives the previous one here. For example,
            // a 1080 px wide view with a 540 px drawable gives a scale of 2.0.
            final float scaleFactor = (r - l) / (float) getDrawable().getIntrinsicWidth();
            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            setImageMatrix(matrix);
            changed = super.setFrame(l, t, r, b);
        }
        return changed;
    }
}
