/*
 * Checks that after a profile and a setting are written, both database files exist when the backup
 * agent is set up, and that profile.db sits in the databases directory next to filesDir.
 */
package com.seltetix.io

import com.seltetix.io.AppHarness.app
import com.seltetix.io.database.ProfileManager
import com.seltetix.io.preference.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @Test
    fun backupCoversBothDatabaseFiles() {
        // Both writes happen before the agent is set up, and the loop below requires that both
        // files then exist.
        ProfileManager.createProfile()
        DataStore.serviceMode = "proxy"
        Robolectric.setupBackupAgent(ConfigBackupHelper::class.java)
        for (name in listOf("profile.db", "config.db")) assertTrue(name, app.getDatabasePath(name).exists())
        // Canonical paths resolve the "..", so the two paths compare equal only if databases is a
        // sibling of filesDir.
        assertEquals(app.getDatabasePath("profile.db").canonicalFile, java.io.File(app.filesDir, "../databases/profile.db").canonicalFile)
    }
}
