/*
 * Fills a dialog's column with a DatePicker bound to the given state, which the confirm button
 * later reads; the column scope is unused.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

internal class DatePickerContent(
    private val datePickerState: DatePickerState,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        DatePicker(state = datePickerState)
    }
}
