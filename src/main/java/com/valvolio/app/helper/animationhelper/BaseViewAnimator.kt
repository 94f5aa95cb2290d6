package com.valvolio.app.helper.animationhelper

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.Property
import android.view.View
import android.view.animation.Interpolator

/**
 * A fluent view animation: setTarget builds the subclass's animators for the view, the setters
 * configure them, start runs them together. Repeat settings apply to each animator.
 */
abstract class BaseViewAnimator {
    private val animatorSet = AnimatorSet()
    private var repeatTimes = 0
    private var repeatMode = ValueAnimator.RESTART

    protected abstract fun animators(target: View): List<Animator>

    fun setTarget(target: View): BaseViewAnimator = apply { animatorSet.playTogether(animators(target)) }

    fun setDuration(duration: Long): BaseViewAnimator = apply { animatorSet.duration = duration }

    fun setStartDelay(delay: Long): BaseViewAnimator = apply { animatorSet.startDelay = delay }

    fun setInterpolator(interpolator: Interpolator): BaseViewAnimator = apply { animatorSet.interpolator = interpolator }

    fun setRepeatMode(mode: Int): BaseViewAnimator = apply { repeatMode = mode }

    fun setRepeatTimes(times: Int): BaseViewAnimator = apply { repeatTimes = times }

    fun addAnimatorListener(listener: Animator.AnimatorListener): BaseViewAnimator = apply { animatorSet.addListener(listener) }

    fun start() {
        for (animator in animatorSet.childAnimations) {
            (animator as ValueAnimator).repeatCount = repeatTimes
            animator.repeatMode = repeatMode
        }
        animatorSet.start()
    }

    /** Moves the view along property from the given offset to its place while it fades in. */
    protected fun slideIn(target: View, property: Property<View, Float>, from: Float): List<Animator> = listOf(
            ObjectAnimator.ofFloat(target, property, from, 0f),
            ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f))
}
