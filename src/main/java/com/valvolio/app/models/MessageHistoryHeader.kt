/*
 * Mutable holder pairing an optional user profile with a blocked flag, unblocked by default.
 */
package com.valvolio.app.models

data class MessageHistoryHeader(
        var userProfile: UserProfile? = null,
        var isBlocked: Boolean = false
)
