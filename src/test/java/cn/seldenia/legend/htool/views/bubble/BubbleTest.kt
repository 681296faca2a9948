/*
 * Draws a Bubble into a 100 by 100 bitmap with native graphics and checks single pixels. For every
 * ArrowDirection, the arrow's spot is painted while the rest of that edge strip stays transparent.
 * A plain colour, with no gradient, fills the body.
 */
package cn.seldenia.legend.htool.views.bubble

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BubbleTest {
    /** 100x100 px; the arrow is 20 deep and spans 40..60 along its side (corners 10 + position 30). */
    private fun draw(direction: ArrowDirection, flat: Boolean = false): Bitmap {
        var bubble = Bubble().bounds(RectF(0f, 0f, 100f, 100f)).arrowDirection(direction)
            .arrowWidth(20f).arrowHeight(20f).arrowPosition(30f).cornersRadius(10f).bubbleColor(Color.RED)
        // Setting start and end colours makes the bubble paint with a gradient. Both are red, so
        // the alpha checks still apply.
        if (!flat) bubble = bubble.bubbleColorStart(Color.RED).bubbleColorEnd(Color.RED)
        bubble.initPaint()
        // The paint, the gradient, the path and drawing are all prepared before draw is called.
        bubble.paintGradient().refreshPath().enableDrawing()
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        bubble.draw(Canvas(bitmap))
        return bitmap
    }

    @Test
    fun arrowSitsOnTheNamedSide() {
        // Per side: a point near the arrow tip, and one in the same 20 px strip away from the arrow.
        val probes = mapOf(
            "LEFT" to listOf(6 to 50, 6 to 85), "RIGHT" to listOf(94 to 50, 94 to 85),
            "TOP" to listOf(50 to 6, 85 to 6), "BOTTOM" to listOf(50 to 94, 85 to 94)
        )
        for (direction in ArrowDirection.values()) {
            // Direction names are grouped by the text before an underscore, so every variant of a
            // side shares that side's probes.
            val (tip, beside) = probes.getValue(direction.name.substringBefore('_'))
            val bitmap = draw(direction)
            assertTrue(direction.name, Color.alpha(bitmap.getPixel(tip.first, tip.second)) > 0)
            // Offset 85 lies outside the arrow's 40 to 60 span but inside the 20 px strip the
            // arrow takes from the body, so that pixel must be transparent.
            assertEquals(direction.name, 0, Color.alpha(bitmap.getPixel(beside.first, beside.second)))
        }
    }

    @Test
    fun colourAloneFillsTheBubble() {
        // With no gradient colours, bubbleColor alone paints the centre pixel exactly red.
        assertEquals(Color.RED, draw(ArrowDirection.LEFT, flat = true).getPixel(50, 50))
    }
}
