package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.common.network.DaySlotsResponse
import com.sytetro.clinic.common.util.ClinicPdfPrinter
import com.sytetro.clinic.doctor.R
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
fun DayControls(viewModel: DoctorViewModel, daySlots: DaySlotsResponse) {
    val context = LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(viewModel.selectedDate ?: daySlots.date, style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DayField(viewModel.startTimeInput, { viewModel.startTimeInput = it }, R.string.day_start, Modifier.weight(1f))
            DayField(viewModel.endTimeInput, { viewModel.endTimeInput = it }, R.string.day_end, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DayField(viewModel.capacityInput, { viewModel.capacityInput = it }, R.string.day_capacity, Modifier.weight(1f))
            DayField(viewModel.walkinInput, { viewModel.walkinInput = it }, R.string.day_walkin, Modifier.weight(1f))
        }
        DayField(viewModel.blockInput, { viewModel.blockInput = it }, R.string.day_block_from, Modifier.fillMaxWidth())
        SwitchRow(R.string.day_block_enabled, viewModel.blockEnabled) { viewModel.blockEnabled = it }
        SwitchRow(R.string.day_closed, viewModel.dayClosed) { viewModel.dayClosed = it }
        Button(onClick = viewModel::saveDay, enabled = !viewModel.busy, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.day_save))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            DayField(viewModel.cancelAfterInput, { viewModel.cancelAfterInput = it }, R.string.day_cancel_after_time, Modifier.weight(1f))
            OutlinedButton(onClick = viewModel::cancelAfterAll) { Text(stringResource(R.string.day_cancel_after)) }
        }
        OutlinedButton(onClick = viewModel::cancelWholeDay, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.day_cancel_whole))
        }
        OutlinedButton(
            onClick = { ClinicPdfPrinter.printDaySheet(context, daySlots) { viewModel.notice = it } },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.day_print_sheet))
        }
        daySlots.slots.forEach { slot ->
            val status = when (slot.status) {
                "free" -> R.string.day_slot_free
                "booked" -> R.string.day_slot_booked
                "walkin" -> R.string.common_walkin
                "blocked" -> R.string.slot_blocked
                else -> null
            }
            Text(
                "${slot.start} - ${slot.end}  ${status?.let { stringResource(it) } ?: slot.status}",
                style = MaterialTheme.typography.bodyMedium,
            )
            slot.patients.forEach { ref ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(ref.name.orEmpty(), Modifier.weight(1f))
                    AppointmentStatusContent(ref.status.orEmpty())
                }
                Row {
                    TextButton(onClick = { ref.appointmentId?.let(viewModel::confirmAppointment) }) {
                        ConfirmButtonText()
                    }
                    TextButton(onClick = { ref.appointmentId?.let(viewModel::cancelAppointment) }) {
                        CancelButtonText()
                    }
                    TextButton(
                        onClick = {
                            ClinicPdfPrinter.printAppointmentTicket(
                                context, ref.appointmentId, ref.name ?: "", ref.phone, daySlots.date, slot.start, slot.end,
                                onError = { viewModel.notice = it },
                            )
                        },
                    ) {
                        Text(stringResource(R.string.day_print_ticket))
                    }
                }
            }
        }
    }
}

@Composable
private fun DayField(value: String, onChange: (String) -> Unit, labelRes: Int, modifier: Modifier) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        label = { Text(stringResource(labelRes)) },
        singleLine = true,
    )
}

@Composable
private fun SwitchRow(labelRes: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(labelRes), Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
