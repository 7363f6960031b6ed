/*
 * Declares the callbacks a sheet view controller makes to its owner: present and dismiss, position
 * and detent changes, drag phases, focus and blur, size and visibility. The owner also supplies an
 * event dispatcher and a root container view.
 */
package com.pelvenex.truesheet

import android.view.ViewGroup

import com.facebook.react.uimanager.events.EventDispatcher

interface TrueSheetViewControllerDelegate {
  val eventDispatcher: EventDispatcher?
  fun findRootContainerView(): ViewGroup?
  fun viewControllerDidPresent(index: Int, position: Float, detent: Float)
  fun viewControllerWillPresent(index: Int, position: Float, detent: Float)
  fun viewControllerWillDismiss()
  fun viewControllerDidDismiss(hadParent: Boolean)
  /**
   * Here index is a Float, unlike the Int index the other callbacks receive.
   */
  fun viewControllerDidChangePosition(index: Float, position: Float, detent: Float, realtime: Boolean)
  fun viewControllerDidChangeDetent(index: Int, position: Float, detent: Float)
  fun viewControllerDidDragBegin(index: Int, position: Float, detent: Float)
  fun viewControllerDidDragChange(index: Int, position: Float, detent: Float)
  fun viewControllerDidDragEnd(index: Int, position: Float, detent: Float)
  fun viewControllerDidFocus()
  fun viewControllerWillFocus()
  fun viewControllerDidBlur()
  fun viewControllerWillBlur()
  fun viewControllerDidChangeSize(width: Int, height: Int)
  fun viewControllerDidChangeVisibility(visible: Boolean)
}
