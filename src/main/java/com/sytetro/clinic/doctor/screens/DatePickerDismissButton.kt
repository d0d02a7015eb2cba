/*
 * Supplies the cancel action for the date-picker dialog. Clicking it only clears the shared
 * visibility flag, so a day picked in the state never reaches the view model.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.sytetro.clinic.doctor.R

internal class DatePickerDismissButton(
    private val showDatePicker: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = { showDatePicker.value = false }) {
            Text(stringResource(R.string.cancel))
        }
    }
}
