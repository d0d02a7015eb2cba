/*
 * Shows one patient's profile and appointment history from the view model, with a button leading
 * to that patient's documents. patientDetail and patientHistory are flows collected with lifecycle
 * awareness, and patientDetailLoading adds a spinner while a load runs. Nothing here starts a
 * load: the screen renders whatever the view model currently holds. Notices reach a snackbar the
 * same way as on the other doctor screens.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytetro.clinic.doctor.R
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
fun DoctorPatientDetailScreen(
    vm: DoctorViewModel,
    onBack: () -> Unit,
    onNavigateToDocuments: () -> Unit,
) {
    val patient by vm.patientDetail.collectAsStateWithLifecycle()
    val history by vm.patientHistory.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    LaunchedEffect(vm.notice) {
        vm.notice?.let { snack.showSnackbar(it); vm.dismissNotice() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(patient?.full_name ?: stringResource(R.string.patient_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The spinner and the profile are separate checks, so during a reload the spinner can
            // appear above data already held.
            if (vm.patientDetailLoading) item { CircularProgressIndicator() }
            patient?.let { p ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        PatientField(R.string.patient_full_name, p.full_name)
                        PatientField(R.string.patient_email, p.email)
                        PatientField(R.string.sheet_phone_col, p.phone)
                        PatientField(R.string.patient_address, p.address)
                        PatientField(R.string.patient_birth_date, p.birth_date)
                        // The codes "male" and "female" are shown as localized labels. Any other
                        // value is shown raw, and a null gender prints as an empty value through
                        // PatientField.
                        PatientField(R.string.patient_gender, when (p.gender) {
                            "male" -> stringResource(R.string.register_male)
                            "female" -> stringResource(R.string.register_female)
                            else -> p.gender
                        })
                    }
                }
            }
            // Always shown, even before the patient is loaded. Navigation is done by the caller.
            item { Button(onClick = onNavigateToDocuments) { Text(stringResource(R.string.docs_title)) } }
            item { Text(stringResource(R.string.patient_history), style = MaterialTheme.typography.titleMedium) }
            // An empty history reuses the no-appointments-today text.
            if (history.isEmpty()) item { Text(stringResource(R.string.common_no_appointments_today)) }
            // Appointment ids key the rows and must be unique within the history.
            items(history, key = { it.id }) { a ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Date and slot times are printed as received, with no formatting,
                        // separated by two spaces and a dash.
                        Text("${a.date}  ${a.slot_start} - ${a.slot_end}")
                        AppointmentStatusContent(a.status)
                    }
                }
            }
        }
    }
}

/**
 * Renders the localized label, a colon and the value. A null value becomes an empty string, so a
 * missing address leaves only the label and colon.
 */
@Composable
private fun PatientField(label: Int, value: String?) {
    Text("${stringResource(label)}: ${value.orEmpty()}")
}
