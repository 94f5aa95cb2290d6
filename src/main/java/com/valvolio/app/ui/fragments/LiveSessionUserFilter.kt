/*
 * Predicate that keeps live sessions whose user id equals the given user id.
 */
package com.valvolio.app.ui.fragments

import com.valvolio.app.models.LiveSessionModel

class LiveSessionUserFilter(private val userID: Int) : (LiveSessionModel) -> Boolean {
    override fun invoke(it: LiveSessionModel): Boolean {
        return it.nUserID == userID
    }
}
