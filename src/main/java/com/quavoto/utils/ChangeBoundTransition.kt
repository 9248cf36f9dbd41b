/*
 * Animates a view's horizontal translation between two scene states. The transition framework
 * calls captureStartValues and captureEndValues, and both store translationX and translationY
 * under string keys. createAnimator then reads the two stored translationX values. It returns an
 * animator that writes each interpolated value to the end view.
 */
package com.quavoto.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.transition.Transition
import android.transition.TransitionValues
import android.util.AttributeSet
import android.view.ViewGroup

class ChangeBoundTransition : Transition {

    constructor()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun captureStartValues(transitionValues: TransitionValues?) {
        transitionValues?.let { captureValues(it) }
    }

    override fun captureEndValues(transitionValues: TransitionValues?) {
        transitionValues?.let { captureValues(it) }
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?,
                                endValues: TransitionValues?): Animator? {

        // No animator is made when the view is missing from either scene, so views that appear or
        // disappear jump without animating.
        if (startValues == null || endValues == null) return null

        // These casts depend on captureValues having stored a Float under this key.
        val startTx = startValues.values["translationX"] as Float
        val endTx = endValues.values["translationX"] as Float

        val view = endValues.view

        return ObjectAnimator.ofFloat(startTx, endTx)
            .apply {
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        view.translationX = animation.animatedValue as Float
                    }
                })
            }
    }

    private fun captureValues(transitionValues: TransitionValues) {
        transitionValues.values["translationX"] = transitionValues.view.translationX
        transitionValues.values["translationY"] = transitionValues.view.translationY
    }

}
