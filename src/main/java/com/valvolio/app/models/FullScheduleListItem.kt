/*
 * Holds one schedule row: a header flag, an optional start time and a panel model that callers
 * must pass.
 */
package com.valvolio.app.models

data class FullScheduleListItem(
    val isHeadLablel: Boolean,
    var eventStartTime: Long? = null,
    var fullSheduleModel: FullSheduleModel?
)
