/*
 * Supplies the confirm action for a date-picker dialog. On click it converts the picker's selected
 * millis into a calendar date and hands the ISO string to the view model. It then closes the
 * dialog through the shared visibility flag.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.sytetro.clinic.doctor.R
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel
import java.time.Instant
import java.time.ZoneId

internal class DatePickerConfirmButton(
    private val datePickerState: DatePickerState,
    private val viewModel: DoctorViewModel,
    private val showDatePicker: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The dialog closes on every click. When no day is selected, the view model is left
        // unchanged.
        TextButton(
            onClick = {
                datePickerState.selectedDateMillis?.let { millis ->
                    // The picker reports the selected day as millis at UTC midnight.
                    val picked =
                        Instant
                            .ofEpochMilli(millis)
                            .atZone(ZoneId.of("UTC"))
                            .toLocalDate()
                    // LocalDate.toString yields the ISO yyyy-MM-dd form, and that one string goes
                    // to both view model calls below.
                    val iso = picked.toString()
                    viewModel.customDateInput = iso
                    viewModel.selectDate(iso)
                }
                showDatePicker.value = false
            },
        ) {
            Text(stringResource(R.string.confirm))
        }
    }
}
