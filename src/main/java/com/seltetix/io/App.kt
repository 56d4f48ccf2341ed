/*
 * Initializes MMKV storage, publishes the application context through myApplication, initializes
 * Core with MainActivity's class, and sets up toasts and vector resources. Each configuration
 * change makes Core refresh its notification channels.
 */
package com.seltetix.io

import android.app.Application
import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

import com.hjq.toast.ToastUtils
import com.seltetix.io.ui.MainActivity
import com.tencent.mmkv.MMKV

class App : Application() {

    companion object {
        lateinit var myApplication: Context
            private set
    }

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        myApplication = this
        Core.init(this, MainActivity::class)
        ToastUtils.init(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Core.updateNotificationChannels()
    }
}
