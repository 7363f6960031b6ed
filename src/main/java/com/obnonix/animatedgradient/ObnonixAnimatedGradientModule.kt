/*
 * Registers the Expo module ObnonixAnimatedGradient, which exposes ObnonixAnimatedGradientView to
 * JavaScript and maps each prop onto a view setter. Colors and locations arrive as four indexed
 * props each and are written one stop at a time. Start and end points arrive as maps with x and y
 * keys, and dither arrives as a boolean.
 */
package com.obnonix.animatedgradient

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class ObnonixAnimatedGradientModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ObnonixAnimatedGradient")

    // Each Prop handler below receives the view instance and calls one setter on it.
    View(ObnonixAnimatedGradientView::class) {
      UseCSSProps()

      // Missing color and location values leave the current stop unchanged.
      Prop("color0") { view: ObnonixAnimatedGradientView, color: Int? ->
        if (color != null) view.setColorAt(0, color)
      }
      Prop("color1") { view: ObnonixAnimatedGradientView, color: Int? ->
        if (color != null) view.setColorAt(1, color)
      }
      Prop("color2") { view: ObnonixAnimatedGradientView, color: Int? ->
        if (color != null) view.setColorAt(2, color)
      }
      Prop("color3") { view: ObnonixAnimatedGradientView, color: Int? ->
        if (color != null) view.setColorAt(3, color)
      }

      // The shared index pairs locationN with colorN at the same stop.
      Prop("location0") { view: ObnonixAnimatedGradientView, location: Float? ->
        if (location != null) view.setLocationAt(0, location)
      }
      Prop("location1") { view: ObnonixAnimatedGradientView, location: Float? ->
        if (location != null) view.setLocationAt(1, location)
      }
      Prop("location2") { view: ObnonixAnimatedGradientView, location: Float? ->
        if (location != null) view.setLocationAt(2, location)
      }
      Prop("location3") { view: ObnonixAnimatedGradientView, location: Float? ->
        if (location != null) view.setLocationAt(3, location)
      }

      // Points default to a horizontal gradient through the vertical center.
      Prop("startPoint") { view: ObnonixAnimatedGradientView, point: Map<String, Float>? ->
        view.setStartPosition(point?.get("x") ?: 0f, point?.get("y") ?: 0.5f)
      }
      // Each coordinate falls back on its own, so a null endPoint gives (1, 0.5) and a map holding
      // only y = 0.2 gives (1, 0.2).
      Prop("endPoint") { view: ObnonixAnimatedGradientView, point: Map<String, Float>? ->
        view.setEndPosition(point?.get("x") ?: 1f, point?.get("y") ?: 0.5f)
      }
      // Unlike colors, a null dither does not keep the previous value; it becomes true.
      Prop("dither") { view: ObnonixAnimatedGradientView, dither: Boolean? ->
        view.setDither(dither ?: true)
      }
    }
  }
}
