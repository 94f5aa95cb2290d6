/*
 * Holds the mutable calendar parts of a date alongside its Calendar.
 */
package com.valvolio.app.models

import java.util.Calendar

data class EventStartEndDateDiffer(
    var dayOfMonth: Int,
    var weekday: String,
    var month: String,
    var year: String,
    var currentCalender: Calendar
)
