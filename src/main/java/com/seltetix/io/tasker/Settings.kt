/*
 * Converts plugin settings, a run state and a profile id, to and from an Intent bundle. toIntent
 * also adds a readable summary built from the profile name, or default text when no profile
 * matches.
 */
package com.seltetix.io.tasker

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.seltetix.io.R
import com.seltetix.io.database.ProfileManager

class Settings {
    var switchOn = true
    /**
     * -1 means no profile was chosen.
     */
    var profileId = -1L
    constructor(bundle: Bundle?) {
        // A null bundle keeps the defaults, on and -1.
        switchOn = bundle?.getBoolean("switch_on", true) ?: true
        profileId = bundle?.getLong("profile_id", -1) ?: -1
        // The id may be stored as an Int; getLong then gives -1, so it is read again as an Int.
        if (profileId < 0) profileId = bundle?.getInt("profile_id", -1)?.toLong() ?: -1
    }
    /**
     * The summary uses the start or stop string with the profile's formatted name, and falls back
     * to plain strings when no profile is found.
     */
    fun toIntent(context: Context): Intent = Intent()
            .putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, bundleOf(
                    "switch_on" to switchOn,
                    "profile_id" to profileId))
            .putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB,
                    ProfileManager.getProfile(profileId)?.let { profile ->
                        context.getString(if (switchOn) R.string.start_service else R.string.stop_service,
                                profile.formattedName)
                    } ?: context.getString(if (switchOn) R.string.start_service_default else R.string.stop))

    companion object {
        // A missing bundle extra gives the default settings.
        fun fromIntent(intent: Intent) =
                Settings(intent.getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE))
    }
}
