/*
 * Clips the image to a rectangle with rounded corners of radius 12 pixels before ImageView draws
 * it. The size used for the clip is cached in onLayout and read in onDraw.
 */
package com.valvotix.lianxin.common.override;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    /**
     * View size in pixels, refreshed on each layout; both are 0 until the first layout, so
     * clipping is skipped before then.
     */
    float width, height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each corner is a quadratic curve whose control point is the corner itself; for example,
        // the top-right corner runs from (width-12, 0) to (width, 12). Views 12 px or smaller on
        // either side are drawn unclipped.
        if (width > 12 && height > 12) {// 四个角裁剪为半径12的圆角
            Path path = new Path();
            path.moveTo(12, 0);
            path.lineTo(width - 12, 0);
            path.quadTo(width, 0, width, 12);
            path.lineTo(width, height - 12);
            path.quadTo(width, height, width - 12, height);
            path.lineTo(12, height);
            path.quadTo(0, height, 0, height - 12);
            path.lineTo(0, 12);
            path.quadTo(0, 0, 12, 0);
            canvas.clipPath(path);

        }
        super.onDraw(canvas);
    }
}
