/*
 * Each call builds a new SharedPreferencesUtils over App.myApplication.
 */
package com.seltetix.io.utils

import com.seltetix.io.App

internal object PreferencesProvider : () -> SharedPreferencesUtils {
    override fun invoke(): SharedPreferencesUtils = SharedPreferencesUtils(App.myApplication)
}
