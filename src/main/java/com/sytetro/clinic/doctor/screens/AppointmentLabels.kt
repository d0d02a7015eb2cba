package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.doctor.R

@Composable
internal fun AppointmentStatusContent(status: String) {
    val res = when (status) {
        "pending" -> R.string.status_pending
        "confirmed" -> R.string.status_confirmed
        "arrived" -> R.string.status_arrived
        "in_consultation" -> R.string.status_in_consultation
        "completed" -> R.string.status_completed
        "cancelled" -> R.string.status_cancelled
        else -> null
    }
    Text(
        res?.let { stringResource(it) } ?: status,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
internal fun ConfirmButtonText() = Text(stringResource(R.string.confirm))

@Composable
internal fun CancelButtonText() = Text(stringResource(R.string.cancel))

@Composable
internal fun CheckInButtonText() = Text(stringResource(R.string.btn_check_in))

@Composable
internal fun StartConsultationButtonText() = Text(stringResource(R.string.btn_start_consultation))

@Composable
internal fun CompleteButtonText() = Text(stringResource(R.string.btn_complete))

@Composable
internal fun ViewPatientButtonText() = Text(stringResource(R.string.btn_view_patient))

@Composable
internal fun MessageButtonText() = Text(stringResource(R.string.btn_message))
