/*
 * Draws one appointment as a card inside a parent column: the time slot with a colored status
 * chip, the patient's name and phone, a row of status-change buttons, and a row of patient
 * shortcuts. The status string decides the chip color and which status buttons appear. Each status
 * button hands the appointment id and a target status to DoctorViewModel.setStatus. Through those
 * buttons the status moves from unlisted to confirmed, arrived, in_consultation and completed, and
 * cancel is offered at any step until the status is cancelled. The patient shortcuts build a
 * PatientRef from the appointment and pass it to the caller's callbacks or the view model.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.common.network.AppointmentDto
import com.sytetro.clinic.common.network.PatientRef
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

/**
 * Declared on ColumnScope, so it can only be called inside a Column or another ColumnScope. It
 * holds no state of its own, and every action goes through viewModel or the two callbacks.
 */
@Composable
internal fun ColumnScope.DashboardAppointmentCard(
    appointment: AppointmentDto,
    viewModel: DoctorViewModel,
    onOpenPatient: (PatientRef) -> Unit,
    onOpenMessages: () -> Unit
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "${appointment.slot_start} - ${appointment.slot_end}",
                fontWeight = FontWeight.Bold
            )
            // The chip color follows the status. completed and in_consultation share
            // tertiaryContainer, and any unmatched status, including null, falls back to
            // surfaceVariant.
            val statusContainerColor = when (appointment.status) {
                "completed" -> MaterialTheme.colorScheme.tertiaryContainer
                "confirmed" -> MaterialTheme.colorScheme.primaryContainer
                "arrived" -> MaterialTheme.colorScheme.secondaryContainer
                "cancelled" -> MaterialTheme.colorScheme.errorContainer
                "in_consultation" -> MaterialTheme.colorScheme.tertiaryContainer
                else -> MaterialTheme.colorScheme.surfaceVariant
            }
            Surface(
                shape = MaterialTheme.shapes.small,
                color = statusContainerColor
            ) {
                AppointmentStatusContent(status = appointment.status)
            }
        }

        // A missing name falls back to the id, so patient_id 42 with a null name shows "Patient
        // #42".
        Text(
            appointment.patient_name ?: "Patient #${appointment.patient_id}",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge
        )

        // The phone line appears only when a phone is present and not blank, so "" or "   " hides
        // the line.
        appointment.patient_phone?.takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

// Action buttons
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Confirm appears only for a status outside the five listed values. For example, a
            // status string not listed, or a null status, shows Confirm, Cancel and Check-in
            // together.
            if (appointment.status !in listOf("confirmed", "arrived", "in_consultation", "completed", "cancelled")) {
                Button(
                    onClick = remember(viewModel, appointment) {
                        {
                            viewModel.setStatus(
                                appointment.id,
                                "confirmed"
                            )
                        }
                    },
                    contentPadding = PaddingValues(
                        horizontal = 12.dp,
                        vertical = 6.dp
                    )
                ) {
                    ConfirmButtonText()
                }
            }
            // Cancel appears for every status except cancelled, including completed. For example,
            // a confirmed card shows Cancel and Check-in.
            if (appointment.status != "cancelled") {
                OutlinedButton(
                    onClick = remember(viewModel, appointment) {
                        {
                            viewModel.setStatus(
                                appointment.id,
                                "cancelled"
                            )
                        }
                    },
                    contentPadding = PaddingValues(
                        horizontal = 10.dp,
                        vertical = 6.dp
                    ),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) {
                    CancelButtonText()
                }
            }
            // Check-in is hidden once the patient has arrived or a later status, or the
            // appointment is cancelled. That leaves it visible for confirmed and for any unlisted
            // status.
            if (appointment.status !in listOf(
                    "arrived",
                    "in_consultation",
                    "completed",
                    "cancelled"
                )
            ) {
                OutlinedButton(
                    onClick = remember(viewModel, appointment) {
                        { viewModel.setStatus(appointment.id, "arrived") }
                    },
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp)
                ) {
                    CheckInButtonText()
                }
            }
            // Only arrived offers the move to in_consultation, so an arrived card shows Cancel and
            // Start consultation.
            if (appointment.status == "arrived") {
                OutlinedButton(
                    onClick = remember(viewModel, appointment) {
                        { viewModel.setStatus(appointment.id, "in_consultation") }
                    },
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp)
                ) {
                    StartConsultationButtonText()
                }
            }
            // Only in_consultation offers completion, so a consultation can't be marked completed
            // straight from confirmed.
            if (appointment.status == "in_consultation") {
                OutlinedButton(
                    onClick = remember(viewModel, appointment) {
                        { viewModel.setStatus(appointment.id, "completed") }
                    },
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp)
                ) {
                    CompleteButtonText()
                }
            }
        }

// Patient quick actions
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedButton(
                onClick = remember(onOpenPatient, appointment) {
                    {
                        // The PatientRef takes the appointment's name and phone unchanged,
                        // including null or blank values that the text above hides.
                        onOpenPatient(
                            PatientRef(
                                id = appointment.patient_id,
                                name = appointment.patient_name,
                                phone = appointment.patient_phone
                            )
                        )
                    }
                },
                contentPadding = PaddingValues(
                    horizontal = 8.dp,
                    vertical = 4.dp
                )
            ) {
                ViewPatientButtonText()
            }
            OutlinedButton(
                onClick = remember(viewModel, appointment, onOpenMessages) {
                    {
                        // The thread request goes to the view model before onOpenMessages
                        // navigates, so it is issued before the messages screen is requested.
                        viewModel.openThreadWithPatient(
                            PatientRef(
                                id = appointment.patient_id,
                                name = appointment.patient_name,
                                phone = appointment.patient_phone
                            )
                        )
                        onOpenMessages()
                    }
                },
                contentPadding = PaddingValues(
                    horizontal = 8.dp,
                    vertical = 4.dp
                )
            ) {
                MessageButtonText()
            }
        }
    }
}
