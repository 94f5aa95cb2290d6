package com.valvolio.app.ui.activities

import android.animation.Animator
import android.os.Handler
import android.view.View

internal class SlideinRightAnimatorListener(private val view: View, private val displayTime: Double) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    /**
     * Keeps the view shown for displayTime seconds after it slides in, then removes it; for
     * example, 2.5 becomes 2500 ms.
     */
    override fun onAnimationEnd(animation: Animator) {

        val handler = Handler()
        handler.postDelayed({ view.visibility = View.GONE }, (displayTime * 1000).toLong())
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
