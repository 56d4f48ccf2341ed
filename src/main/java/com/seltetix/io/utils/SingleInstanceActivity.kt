/*
 * Lets one instance per activity class run: register claims the class and observes its lifecycle,
 * duplicates are finished, and onDestroy releases the claim.
 */
package com.seltetix.io.utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Throttle certain activities from running multiple instances at the same time.
 */
object SingleInstanceActivity : DefaultLifecycleObserver {
  private val active = mutableSetOf<Class<*>>()

  fun register(activity: ComponentActivity): SingleInstanceActivity? {
    if (active.add(activity.javaClass)) {
      activity.lifecycle.addObserver(this)
      return this
    } else {
      // Not observed, so this duplicate's destroy cannot release the first instance's claim.
      activity.finish()
      return null
    }
  }

  override fun onDestroy(owner: LifecycleOwner) {
    val removed = active.remove(owner.javaClass)
    check(removed) { "Double destroy?" }
  }
}
