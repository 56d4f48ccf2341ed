/*
 * Keeps profiles in the private database. A new profile goes after all others in order, and an
 * update must change exactly one row or check throws.
 */
package com.seltetix.io.database

object ProfileManager {
    /** Stores the profile as the last in order; a 0 id gets the next free one, written back. */
    fun createProfile(profile: Profile = Profile()): Profile {
        // When nextOrder() gives null, the profile gets order 0.
        profile.userOrder = PrivateDatabase.profileDao.nextOrder() ?: 0
        profile.id = PrivateDatabase.profileDao.create(profile)
        return profile
    }

    fun getProfile(id: Long): Profile? = PrivateDatabase.profileDao[id]

    fun updateProfile(profile: Profile) = check(PrivateDatabase.profileDao.update(profile) == 1)
}
