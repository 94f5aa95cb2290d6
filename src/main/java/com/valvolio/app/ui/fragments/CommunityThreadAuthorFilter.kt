/*
 * Predicate that keeps community threads whose author user id equals the given user id.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.CommunityThread

class CommunityThreadAuthorFilter(private val userID: Int) : (CommunityThread) -> Boolean {
    override fun invoke(it: CommunityThread): Boolean {
        return it.nAuthorUserId == userID
    }
}
