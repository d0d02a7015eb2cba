package com.sytetro.clinic.common.util

import java.time.LocalTime

/** Times as HH:mm strings. */
object ClinicTimes {
    fun shift(time: String, minutes: Int): String = LocalTime.parse(time).plusMinutes(minutes.toLong()).toString()
}
