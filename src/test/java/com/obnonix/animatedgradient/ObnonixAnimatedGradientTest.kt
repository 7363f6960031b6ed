/*
 * Checks that the ObnonixAnimatedGradient Expo module draws a linear gradient from the props
 * JavaScript sends. draw creates the view from the module definition, sets each prop by name, lays
 * it out at 100 by 100 and renders it into a bitmap with Robolectric's native graphics, then
 * pixels at the gradient's ends are tested for color.
 */
package com.obnonix.animatedgradient

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View.MeasureSpec

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ObnonixAnimatedGradientTest {
  private val definition = ObnonixAnimatedGradientModule().definition()

  /** Creates the view as Expo does, sets the props that JavaScript sends, lays it out at 100x100 and draws it. */
  private fun draw(vararg props: Pair<String, Any?>): Bitmap {
    val viewDefinition = definition.view!!
    val view = viewDefinition.createView(RuntimeEnvironment.getApplication())
    props.forEach { (name, value) -> viewDefinition.setProp(view, name, value) }
    val size = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY)
    view.measure(size, size)
    view.layout(0, 0, 100, 100)
    return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
  }

  /**
   * The bounds of 240 and 15 allow slight blending at the edge pixels while still telling pure red
   * from pure blue.
   */
  private fun assertReddish(pixel: Int) = assertTrue(Color.red(pixel) > 240 && Color.blue(pixel) < 15)

  private fun assertBluish(pixel: Int) = assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 15)

  @Test
  fun propsDrawALinearGradient() {
    assertEquals("ObnonixAnimatedGradient", definition.name)
    val colors = arrayOf("color0" to Color.RED, "color1" to Color.BLUE)

    // With only the two colors set, the gradient runs left to right, so x 0 is red and x 99 is
    // blue.
    val leftToRight = draw(*colors)
    assertReddish(leftToRight.getPixel(0, 50))
    assertBluish(leftToRight.getPixel(99, 50))

    // Start (0, 1) and end (0, 0) turn the gradient vertical, so the bottom row (y 99) is red and
    // the top row (y 0) is blue.
    val bottomToTop = draw(*colors, "startPoint" to mapOf("x" to 0f, "y" to 1f), "endPoint" to mapOf("x" to 0f, "y" to 0f))
    assertReddish(bottomToTop.getPixel(50, 99))
    assertBluish(bottomToTop.getPixel(50, 0))

    // Setting location0 alone, with no other location, must leave the middle pixel fully
    // transparent.
    assertEquals(Color.TRANSPARENT, draw(*colors, "location0" to 0f).getPixel(50, 50))
  }
}
