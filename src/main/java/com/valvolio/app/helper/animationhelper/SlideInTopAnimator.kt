package com.valvolio.app.helper.animationhelper

import android.animation.Animator
import android.view.View

/** Slides down in from above the top of the parent. */
class SlideInTopAnimator : BaseViewAnimator() {

    override fun animators(target: View): List<Animator> =
            slideIn(target, View.TRANSLATION_Y, -target.bottom.toFloat())
}
