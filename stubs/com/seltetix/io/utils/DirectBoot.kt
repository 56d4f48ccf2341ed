// Stand-in for the VPN core library's direct-boot helper: keeps a copy of the current profile in
// device-protected storage, where a start before the first unlock can read it.
package com.seltetix.io.utils

import com.seltetix.io.Core

object DirectBoot {
    fun update() {
        val profile = Core.currentProfile?.first ?: return
        Core.app.createDeviceProtectedStorageContext().getSharedPreferences("directBootProfile", 0).edit()
            .putLong("id", profile.id).putString("host", profile.host).putInt("port", profile.remotePort)
            .putString("method", profile.method).putString("password", profile.password)
            .putString("userinfo", profile.userinfo).apply()
    }
}
