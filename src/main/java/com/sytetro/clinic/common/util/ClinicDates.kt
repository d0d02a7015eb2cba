package com.sytetro.clinic.common.util

import java.time.LocalDate

/** Dates as yyyy-MM-dd strings. */
object ClinicDates {
    fun today(): String = LocalDate.now().toString()

    fun addDays(date: String, days: Int): String = LocalDate.parse(date).plusDays(days.toLong()).toString()
}
