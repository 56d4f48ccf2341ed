/*
 * Starts TranslateAnimations on a view. Each call replaces whatever animation the view was
 * running. These are view animations, so only the drawing moves and the view's layout position
 * stays where it was.
 */
package com.seltetix.io.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

object AnimationUtils {
    /** Slides the view horizontally from one offset to another (px) and keeps it there. */
    fun transHorizontal(view: View, from: Int, to: Int) {
        view.startAnimation(TranslateAnimation(from.toFloat(), to.toFloat(), 0f, 0f).apply {
            duration = 300
            fillAfter = true
        })
    }

    /** Bobs the view up by the distance (px) and back, over and over. */
    fun transUpAnimWithRepeat(view: View, distance: Int) {
        view.startAnimation(TranslateAnimation(0f, 0f, 0f, -distance.toFloat()).apply {
            duration = 800
            repeatCount = Animation.INFINITE
            // REVERSE plays every other repeat backwards, so the view rises for 800 ms, falls for
            // 800 ms, and repeats until another animation replaces it.
            repeatMode = Animation.REVERSE
        })
    }

    /** Shakes the view sideways a few times. */
    fun shakeAnimationView(view: View) {
        view.startAnimation(TranslateAnimation(0f, 10f, 0f, 0f).apply {
            duration = 500
            // CycleInterpolator(4f) turns the 0 to 10 px move into four swings between -10 and +10
            // px within 500 ms, ending back at 0.
            interpolator = CycleInterpolator(4f)
        })
    }
}
