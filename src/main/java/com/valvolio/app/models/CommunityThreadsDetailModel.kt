/*
 * Describes one entry that pairs an optional thread and an optional comment with a comment id and
 * display flags.
 */
package com.valvolio.app.models

import java.io.Serializable

/**
 * It is Serializable, so Java serialization can carry it; a default instance has isHeading true
 * and null references.
 */
data class CommunityThreadsDetailModel(
        var isHeading: Boolean = true,
        var communityThread: CommunityThread? = null,
        var communityThreadComments: CommunityThreadComments? = null,
        var communityThreadCommentId: Int = 0,
        var isChild: Boolean = false,
        var isShowMoreEnabled: Boolean = false
) : Serializable
