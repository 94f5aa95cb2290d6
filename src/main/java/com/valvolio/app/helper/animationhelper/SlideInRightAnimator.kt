package com.valvolio.app.helper.animationhelper

import android.animation.Animator
import android.view.View

/** Slides in from the right edge of the parent. */
class SlideInRightAnimator : BaseViewAnimator() {

    override fun animators(target: View): List<Animator> =
            slideIn(target, View.TRANSLATION_X, ((target.parent as View).width - target.left).toFloat())
}
