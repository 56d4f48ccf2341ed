package com.seltetix.io.utils

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import java.util.UUID

object UUIDS {
    /** The device id: ANDROID_ID when the system gives one, else a random UUID. */
    fun getUniqueId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()

    /** A large or extra-large screen counts as a pad. */
    fun isPad(context: Context): Boolean = (context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
