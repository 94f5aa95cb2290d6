/*
 * Hides the given icon view when its animation ends, for the outgoing side of a cross-fade.
 */
package com.valvolio.app.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class CrossFadeInHideIconAnimationListener(private val viewIcon: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // GONE also removes the icon from layout, not just from sight.
        viewIcon.visibility = View.GONE
    }
}
