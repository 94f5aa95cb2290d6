/*
 * Tests whether a row is a comment written by the given user; header rows and comments without
 * nUserID always test false.
 */
package com.valvolio.app.ui.activities

import com.valvolio.app.models.CommunityThreadsDetailModel

internal class CommunityThreadUserFilter(private val userId: Int) : Function1<CommunityThreadsDetailModel, Boolean> {
    override
    fun invoke(it: CommunityThreadsDetailModel): Boolean {
        val nUserID = it.communityThreadComments?.nUserID
        return nUserID != null && nUserID == userId
    }
}
