/*
 * A Drawable that paints a speech bubble: a rounded rectangle joined to a small arrow on one edge,
 * filled with a solid colour or a vertical gradient and outlined with a stroke. The setters chain
 * and only store values. The caller then sets bounds and calls initPaint() before paintGradient(),
 * because the reset in initPaint() would clear the shader. It then calls refreshPath() to rebuild
 * mPath from the stored geometry. draw() paints nothing until enableDrawing() has been called;
 * after that, the same mPath is filled with mPaint and then stroked with mStrokePaint.
 */
package cn.seldenia.legend.htool.views.bubble;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

class Bubble extends Drawable {
    private final RectF mRect = new RectF();
    /**
     * Scratch rectangle: mRect minus the arrow strip and inset by the stroke width, rebuilt by
     * each path method.
     */
    private final RectF mRectFrame = new RectF();
    private final Path mPath = new Path();
    /**
     * Holds only the arrow; each path method unions it into mPath, so only mPath is drawn.
     */
    private final Path mArrowPath = new Path();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    private int strokeColor = 0;

    private int bubbleColor = 0;

    /**
     * The gradient's end colours; both 0 means no gradient was set, see isGradient().
     */
    private int mBubbleColorStart = 0;

    private int mBubbleColorEnd = 0;

    private ArrowDirection arrowDirection = ArrowDirection.LEFT;

    private float mCornersRadius;

    private float mArrowHeight;

    private float mArrowWidth;

    /**
     * Offset of the arrow along its edge, measured from where the first rounded corner ends rather
     * than from the edge of the bounds.
     */
    private float mArrowPosition;

    private float mStrokeWidth;

    /**
     * Gates draw(); it stays false until enableDrawing(), and nothing here sets it back.
     */
    private boolean enableDrawing = false;

    public Bubble() {}

    public Bubble bounds(RectF rect) {
        mRect.set(rect);
        return this;
    }

    public Bubble arrowWidth(float width) {
        this.mArrowWidth = width;
        return this;
    }

    public Bubble cornersRadius(float radius) {
        this.mCornersRadius = radius;
        return this;
    }

    public Bubble arrowHeight(float height) {
        this.mArrowHeight = height;
        return this;
    }

    public Bubble arrowPosition(float position) {
        this.mArrowPosition = position;
        return this;
    }

    public Bubble strokeWidth(float strokeWidth) {
        this.mStrokeWidth = strokeWidth;
        return this;
    }

    public Bubble strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public Bubble bubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        return this;
    }

    public Bubble bubbleColorStart(int bubbleColorStart) {
        this.mBubbleColorStart = bubbleColorStart;
        return this;
    }

    public Bubble bubbleColorEnd(int bubbleColorEnd) {
        this.mBubbleColorEnd = bubbleColorEnd;
        return this;
    }

    public Bubble arrowDirection(ArrowDirection direction) {
        this.arrowDirection = direction;
        return this;
    }

    /**
     * Both paints are reset first, so any shader from an earlier paintGradient() is dropped and
     * must be applied again afterwards.
     */
    public void initPaint() {
        mPaint.reset();
        mStrokePaint.reset();

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setDither(true);

        // When a gradient applies, the fill colour stays at the reset default; paintGradient()
        // supplies the shader that colours it.
        if (!isGradient()) mPaint.setColor(bubbleColor);

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStyle(Paint.Style.FILL);

        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setColor(strokeColor);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
    }

    @Override public void draw(@NonNull Canvas canvas) {
        if (enableDrawing) {
            canvas.drawPath(mPath, mPaint);
            canvas.drawPath(mPath, mStrokePaint);
        }
    }

    /**
     * Only the fill paint takes the alpha and the colour filter; the stroke keeps its own.
     */
    @Override public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Truncates the float bounds to int; returns 0 until bounds() is called.
     */
    @Override public int getIntrinsicWidth() {
        return (int) mRect.width();
    }

    @Override public int getIntrinsicHeight() {
        return (int) mRect.height();
    }

    /**
     * The gradient runs from the top to the bottom of mRect with x fixed at 0, so bounds must be
     * set first; with a solid fill the paint is left untouched.
     */
    public Bubble paintGradient() {
        if (isGradient()) {
            mPaint.setShader(new LinearGradient(
                    0, mRect.top, 0, mRect.bottom,
                    mBubbleColorStart, mBubbleColorEnd,
                    Shader.TileMode.CLAMP
            ));
        }
        return this;
    }

    /**
     * The fill is solid when start and end both equal bubbleColor, or when neither is set (both 0),
     * so setting only bubbleColor gives a solid fill.
     */
    private boolean isGradient() {
        // Example: start 0xFFFF0000 and end 0 give true, while start and end both equal to
        // bubbleColor give false.
        return (mBubbleColorStart != 0 || mBubbleColorEnd != 0)
                && (mBubbleColorStart != bubbleColor || mBubbleColorEnd != bubbleColor);
    }

    public void enableDrawing() {
        this.enableDrawing = true;
    }

    /**
     * Each CENTER or RIGHT variant builds the same path as its base side; the arrow's place on the
     * edge comes from arrowPosition only.
     */
    public Bubble refreshPath() {
        switch (arrowDirection) {
            case LEFT:
            case LEFT_CENTER:
                this.onLeftPath();
                break;
            case TOP:
            case TOP_CENTER:
            case TOP_RIGHT:
                this.onTopPath();
                break;
            case RIGHT:
            case RIGHT_CENTER:
                this.onRightPath();
                break;
            case BOTTOM:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                this.onBottomPath();
                break;
        }
        return this;
    }

    private void onBottomPath() {
        mPath.reset();
        mArrowPath.reset();
        mRectFrame.setEmpty();

        // The arrow's height is cut from the bottom of the bounds. All sides are then inset by the
        // full stroke width, so the outline, which is centred on the path, stays inside mRect.
        mRectFrame.set(mRect);
        mRectFrame.bottom = mRect.bottom - mArrowHeight;
        mRectFrame.inset(mStrokeWidth, mStrokeWidth);
        mPath.moveTo(mRectFrame.left, mRectFrame.top);
        mPath.addRoundRect(mRectFrame, rectRadius(), Path.Direction.CW);

        // Worked numbers: frame left 0, arrowPosition 10, corner radius 20 and arrow width 20 put
        // the arrow base from x 30 to 50. arrowRadius() is 6, so the rounded tip starts at x 34,
        // at y frameBottom + arrowHeight - 6.
        float mArrowPointX = mRectFrame.left + mArrowPosition + mCornersRadius;
        float mArrowPointY = mRectFrame.bottom;
        float mArrowPointRadius = arrowRadius();
        float mArrowStartX = mArrowPointX + mArrowWidth * 0.5f - mArrowPointRadius;
        float mArrowStartY = mArrowPointY + mArrowHeight - mArrowPointRadius;
        mArrowPath.moveTo(mArrowStartX, mArrowStartY);
        // The curve's far control point sits one radius past the start, toward the tip, which
        // rounds the apex. The curve ends two radii across, at x 46 in the example, centred on the
        // base midpoint 40.
        mArrowPath.cubicTo(
                mArrowStartX, mArrowStartY,
                mArrowStartX + mArrowPointRadius, mArrowStartY + mArrowPointRadius,
                mArrowStartX + mArrowPointRadius * 2, mArrowStartY
        );
        // Straight sides run back to the base on the frame edge, and close() joins the base end to
        // the start of the curve.
        mArrowPath.lineTo(mArrowPointX + mArrowWidth, mArrowPointY);
        mArrowPath.lineTo(mArrowPointX, mArrowPointY);
        mArrowPath.close();

        // The union merges the arrow and the rectangle into one outline, so the stroke does not
        // cross the arrow's base.
        mPath.op(mArrowPath, Path.Op.UNION);
    }

    private void onTopPath() {
        mPath.reset();
        mArrowPath.reset();
        mRectFrame.setEmpty();

        mRectFrame.set(mRect);
        // Mirror of onBottomPath(): the arrow strip is taken from the top, and the tip curve
        // bulges upward.
        mRectFrame.top = mRect.top + mArrowHeight;
        mRectFrame.inset(mStrokeWidth, mStrokeWidth);
        mPath.moveTo(mRectFrame.left, mRectFrame.top);
        mPath.addRoundRect(mRectFrame, rectRadius(), Path.Direction.CW);

        float mArrowPointX = mRectFrame.left + mCornersRadius + mArrowPosition;
        float mArrowPointY = mRectFrame.top;
        float mArrowPointRadius = arrowRadius();
        float mArrowStartX = mArrowPointX + mArrowWidth * 0.5f - mArrowPointRadius;
        float mArrowStartY = mArrowPointY - mArrowHeight + mArrowPointRadius;

        mArrowPath.moveTo(mArrowStartX, mArrowStartY);
        mArrowPath.cubicTo(
                mArrowStartX, mArrowStartY,
                mArrowStartX + mArrowPointRadius, mArrowStartY - mArrowPointRadius,
                mArrowStartX + mArrowPointRadius * 2, mArrowStartY
        );
        mArrowPath.lineTo(mArrowPointX + mArrowWidth, mArrowPointY);
        mArrowPath.lineTo(mArrowPointX, mArrowPointY);
        mArrowPath.close();

        mPath.op(mArrowPath, Path.Op.UNION);
    }

    private void onRightPath() {
        mPath.reset();
        mArrowPath.reset();
        mRectFrame.setEmpty();

        mRectFrame.set(mRect);
        // The arrow strip is cut from the right. The base lies vertically on the frame's right
        // edge, from pointY to pointY + arrowWidth, and the tip lies arrowHeight beyond it.
        mRectFrame.right = mRect.right - mArrowHeight;
        mRectFrame.inset(mStrokeWidth, mStrokeWidth);
        mPath.moveTo(mRectFrame.left, mRectFrame.top);
        mPath.addRoundRect(mRectFrame, rectRadius(), Path.Direction.CW);

        float mArrowPointX = mRectFrame.right;
        float mArrowPointY = mRectFrame.top + mCornersRadius + mArrowPosition;
        float mArrowPointRadius = arrowRadius();
        float mArrowStartX = mArrowPointX + mArrowHeight - mArrowPointRadius;
        float mArrowStartY = mArrowPointY + mArrowWidth * 0.5f - mArrowPointRadius;

        mArrowPath.moveTo(mArrowStartX, mArrowStartY);
        mArrowPath.cubicTo(
                mArrowStartX, mArrowStartY,
                mArrowStartX + mArrowPointRadius, mArrowStartY + mArrowPointRadius,
                mArrowStartX, mArrowStartY + mArrowPointRadius * 2
        );
        mArrowPath.lineTo(mArrowPointX, mArrowPointY + mArrowWidth);
        mArrowPath.lineTo(mArrowPointX, mArrowPointY);
        mArrowPath.close();

        mPath.op(mArrowPath, Path.Op.UNION);
    }

    private void onLeftPath() {
        mPath.reset();
        mArrowPath.reset();
        mRectFrame.setEmpty();

        mRectFrame.set(mRect);
        // Mirror of onRightPath() on the left edge; the tip curve bulges toward smaller x.
        mRectFrame.left = mRect.left + mArrowHeight;
        mRectFrame.inset(mStrokeWidth, mStrokeWidth);
        mPath.moveTo(mRectFrame.left, mRectFrame.top);
        mPath.addRoundRect(mRectFrame, rectRadius(), Path.Direction.CW);

        float mArrowPointX = mRectFrame.left;
        float mArrowPointY = mRectFrame.top + mArrowPosition + mCornersRadius;
        float mArrowPointRadius = arrowRadius();
        float mArrowStartX = mArrowPointX - mArrowHeight + mArrowPointRadius;
        float mArrowStartY = mArrowPointY + mArrowWidth * 0.5f - mArrowPointRadius;

        mArrowPath.moveTo(mArrowStartX, mArrowStartY);
        mArrowPath.cubicTo(
                mArrowStartX, mArrowStartY,
                mArrowStartX - mArrowPointRadius, mArrowStartY + mArrowPointRadius,
                mArrowStartX, mArrowStartY + mArrowPointRadius * 2
        );
        mArrowPath.lineTo(mArrowPointX, mArrowPointY + mArrowWidth);
        mArrowPath.lineTo(mArrowPointX, mArrowPointY);
        mArrowPath.close();

        mPath.op(mArrowPath, Path.Op.UNION);
    }

    /**
     * The tip rounding is 30% of the corner radius, so a radius of 20 gives 6. A corner radius of
     * 0 leaves a sharp tip.
     */
    private float arrowRadius() {
        return mCornersRadius * 0.3f;
    }

    /**
     * Android's addRoundRect reads the first eight values as x/y radius pairs for the four
     * corners, so every corner gets the same circular radius.
     */
    private float[] rectRadius() {
        return new float[] {
                mCornersRadius, mCornersRadius, mCornersRadius, mCornersRadius,
                mCornersRadius, mCornersRadius, mCornersRadius, mCornersRadius,
                mCornersRadius, mCornersRadius
        };
    }
}
