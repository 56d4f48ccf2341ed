/*
 * Backs up profile.db and config.db, reached from the files directory through ../databases, under
 * one helper key.
 */
package com.seltetix.io

import android.app.backup.BackupAgentHelper
import android.app.backup.FileBackupHelper

class ConfigBackupHelper : BackupAgentHelper() {
    override fun onCreate() {
        addHelper("com.seltetix.io.database.profile",
                FileBackupHelper(this, "../databases/profile.db", "../databases/config.db"))
    }
}
