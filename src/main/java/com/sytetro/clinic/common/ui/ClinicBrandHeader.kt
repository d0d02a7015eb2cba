package com.sytetro.clinic.common.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.sytetro.clinic.common.R

@Composable
fun ClinicBrandHeader(titleRes: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            stringResource(R.string.sheet_clinic_name),
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            stringResource(titleRes),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
