/*
 * Animator listener that shows its view when the animation starts. After the animation ends, it
 * waits displayTime seconds and then hides the view with GONE.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator
import android.os.Handler
import android.view.View

@Suppress("unused")
class SlideInRightAnimatorListener(
  private val view: View, private val displayTime: Double
) : Animator.AnimatorListener {

  override fun onAnimationStart(animation: Animator) {
    view.visibility = View.VISIBLE
  }

  override fun onAnimationEnd(animation: Animator) {
    // displayTime is in seconds, so 2.5 becomes 2500 ms. Handler() posts to the looper of the
    // thread that ends the animation.
    Handler().postDelayed({ view.visibility = View.GONE }, (displayTime * 1000).toLong())
  }

  override fun onAnimationCancel(animation: Animator) {}

  override fun onAnimationRepeat(animation: Animator) {}

}
