/*
 * Builds the three animators of a tada on the target. X and Y scale follow one ten-step keyframe
 * array, and rotation swings between -degrees and +degrees over the same ten steps.
 */
package com.valvolio.app.helper.animationhelper

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/** Shrinks, then wiggles enlarged by the given degrees, then settles. */
open class TadaAnimator(private val degrees: Float = 3f) : BaseViewAnimator() {

    override fun animators(target: View): List<Animator> {
        // The ten keyframes are spread evenly over the set's duration: the view dips to 0.9, holds
        // 1.1 while rotating, then returns to 1.
        val scale = floatArrayOf(1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f)
        val d = degrees
        // With degrees 3, the rotation runs 0, -3, -3, 3, -3, 3, -3, 3, -3, 0, one value for each
        // scale step.
        return listOf(
                ObjectAnimator.ofFloat(target, View.SCALE_X, *scale),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, *scale),
                ObjectAnimator.ofFloat(target, View.ROTATION, 0f, -d, -d, d, -d, d, -d, d, -d, 0f))
    }
}
