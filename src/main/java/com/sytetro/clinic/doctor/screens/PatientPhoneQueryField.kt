/*
 * Shows a single-line, full-width text field bound to the view model's patient phone query: the
 * field displays whatever that property holds, and every edit writes the new text straight back
 * into it.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
internal fun LazyItemScope.PatientPhoneQueryField(viewModel: DoctorViewModel) {
    OutlinedTextField(
        value = viewModel.patientPhoneQuery,
        onValueChange = { viewModel.patientPhoneQuery = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Search by phone") },
        singleLine = true,
    )
}
