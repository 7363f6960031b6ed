/*
 * Fills the whole view with a linear gradient built from stored colors, optional stop locations,
 * and start and end points given as fractions of the view's size. Every setter and every size
 * change goes through markDirty, which flags the shader as stale and requests a redraw. onDraw
 * rebuilds the LinearGradient only while that flag is set, then paints a view-sized rectangle with
 * it.
 */
package com.obnonix.animatedgradient

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View

class ObnonixAnimatedGradientView(context: Context) : View(context) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    /**
     * These are fractions of width and height, so the defaults run left to right across the
     * vertical middle; a 200x100 view gets a gradient from (0, 50) to (200, 50).
     */
    private var startPos: FloatArray = floatArrayOf(0f, 0.5f)
    private var endPos: FloatArray = floatArrayOf(1f, 0.5f)

    private var colors: IntArray? = null
    private var locations: FloatArray? = null

    private var dirty = true

    // region Gradient properties.
    fun setColors(colors: IntArray) {
        this.colors = colors
        markDirty()
    }

    fun setLocations(locations: FloatArray) {
        this.locations = locations
        markDirty()
    }

    fun setColorAt(index: Int, value: Int) {
        // Ensure the array is large enough.
        if (colors == null || index >= colors!!.size) {
            // Expand the array and copy elements.
            val colorsCopy = IntArray(index + 1)
            if (colors != null) {
                System.arraycopy(colors, 0, colorsCopy, 0, colors!!.size)
            }
            colors = colorsCopy
        }

        // Set the specified item.
        colors!![index] = value

        markDirty()
    }

    fun setLocationAt(index: Int, value: Float) {
        // Ensure the array is large enough.
        if (locations == null || index >= locations!!.size) {
            // Expand the array and copy elements.
            val locationsCopy = FloatArray(index + 1)
            if (locations != null) {
                System.arraycopy(locations, 0, locationsCopy, 0, locations!!.size)
            }
            locations = locationsCopy
        }

        // Set the specified item.
        locations!![index] = value

        markDirty()
    }

    fun setStartPosition(x: Float, y: Float) {
        startPos = floatArrayOf(x, y)
        markDirty()
    }

    fun setEndPosition(x: Float, y: Float) {
        endPos = floatArrayOf(x, y)
        markDirty()
    }

    fun setDither(dither: Boolean) {
        paint.isDither = dither
        markDirty()
    }

    // endregion
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shader holds pixel coordinates derived from width and height, so it must be rebuilt
        // after a resize.
        markDirty()
    }

    private fun markDirty() {
        dirty = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (dirty) {
            // Returning here skips the drawRect and leaves dirty set, so nothing is painted until
            // colors exist and any locations array matches their length; null locations space the
            // colors evenly.
            val c = colors ?: return
            val l = locations
            if (l != null && c.size != l.size) {
                return
            }

            val linearGradient: Shader = LinearGradient(
                width * startPos[0],
                height * startPos[1],
                width * endPos[0],
                height * endPos[1],
                c,
                l,
                Shader.TileMode.CLAMP
            )

            paint.shader = linearGradient

            dirty = false
        }

        canvas.drawRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            paint
        )
    }
}
