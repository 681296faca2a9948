/*
 * Draws a rounded chat bubble behind its children. The constructor configures a Bubble from
 * dimension and colour resources and installs it as the background. Each size change gives the
 * Bubble the new bounds and rebuilds its paint and path.
 */
package cn.seldenia.legend.htool.views.bubble;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import cn.seldenia.legend.R;

/**
 * Chat-bubble container: its background is a Bubble with the arrow on the left, rebuilt at each
 * size change. The left padding makes room for the arrow so children sit inside the body.
 */
public class BubbleLayout extends FrameLayout {
    private final Bubble bubble;

    public BubbleLayout(Context context) {
        // All constructors end in the three-argument one, so XML and code creation configure the
        // bubble the same way.
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = getResources();
        float arrowHeight = res.getDimension(R.dimen.g_base_bubble_arrow_height);
        int color = ContextCompat.getColor(context, R.color.g_base_bubble);
        // Start and end equal to the colour give a solid fill (see Bubble.isGradient).
        bubble = new Bubble()
                .arrowDirection(ArrowDirection.LEFT)
                .arrowWidth(res.getDimension(R.dimen.g_base_bubble_arrow_width))
                .arrowHeight(arrowHeight)
                .arrowPosition(res.getDimension(R.dimen.g_base_bubble_arrow_position))
                .cornersRadius(res.getDimension(R.dimen.g_base_bubble_corners))
                .bubbleColor(color)
                .bubbleColorStart(color)
                .bubbleColorEnd(color);
        setBackground(bubble);
        // Adds to any padding already set from XML. The cast truncates, so an arrow height of
        // 10.6px adds 10px.
        setPadding(getPaddingLeft() + (int) arrowHeight, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /** The path is built for the new size; Bubble draws nothing before the first call. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Set before the paint and path calls so they use the new width and height; the whole view
        // area is covered, padding included.
        bubble.bounds(new RectF(0, 0, w, h));
        bubble.initPaint();
        bubble.paintGradient().refreshPath().enableDrawing();
        // Requests a redraw so the rebuilt background appears.
        invalidate();
    }
}
