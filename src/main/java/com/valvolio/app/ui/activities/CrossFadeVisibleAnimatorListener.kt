/*
 * Animator listener that sets its view to INVISIBLE once the animation ends, so the view still
 * keeps its layout space.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

@Suppress("unused")
class CrossFadeVisibleAnimatorListener(private val viewToAnimate: View) : AnimatorListenerAdapter() {

  override fun onAnimationEnd(animation: Animator) {
    viewToAnimate.visibility = View.INVISIBLE
  }
}
