/*
 * Bundles an optional list of start/end date differences with one optional schedule list item.
 */
package com.valvolio.app.models

data class FullScheduleItems(
    var eventStartEndDateDifferList: List<EventStartEndDateDiffer>? = null,
    var fullScheduleListItem: FullScheduleListItem? = null
)
