/*
 * Builds the doctor's main screen as four tabs over one DoctorViewModel: today's appointments, the
 * weekly schedule template with day controls, a multi-field patient search, and the office editor.
 * Five view model flows are collected here and passed down, while search fields and busy flags are
 * read straight from view model properties. Data loads once when the screen enters composition,
 * and the refresh action reloads on demand. Navigation is left to the caller's callbacks, and the
 * messages action calls openMessages on the view model before navigating. A date picker dialog
 * opened from the schedule tab sits outside the Scaffold and is driven by a local flag.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytetro.clinic.common.network.PatientRef
import com.sytetro.clinic.doctor.R
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

/** Doctor home: today's appointments, schedule, patient search and office. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DoctorHomeScreen(
    vm: DoctorViewModel,
    onLogout: () -> Unit,
    onPatientClick: (PatientRef) -> Unit,
    onNavigateToMessages: () -> Unit,
) {
    val today by vm.todayAppointments.collectAsStateWithLifecycle()
    val template by vm.template.collectAsStateWithLifecycle()
    val days by vm.days.collectAsStateWithLifecycle()
    val day by vm.day.collectAsStateWithLifecycle()
    val patients by vm.patientResults.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    // Holds the selected tab index, saved across configuration changes and process recreation. The
    // values 0 to 3 follow the order of the tabs list below.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val datePickerState = rememberDatePickerState()
    // Held with plain remember, so unlike the tab it is not restored if the activity is recreated.
    // The picker's own date state comes from rememberDatePickerState, which is saveable.
    val showDatePicker = remember { mutableStateOf(false) }
    // Order matters: each entry's index is the value the when below switches on. Any index past 2
    // falls through to the office editor.
    val tabs = listOf(
        DoctorTab(R.string.tab_today, Icons.Default.Today),
        DoctorTab(R.string.tab_schedule, Icons.Default.CalendarMonth),
        DoctorTab(R.string.tab_patients, Icons.Default.People),
        DoctorTab(R.string.tab_office, Icons.Default.LocationOn),
    )
    // With the Unit key, loadAll runs once each time the screen enters composition, not on
    // recomposition or on tab switches.
    LaunchedEffect(Unit) { vm.loadAll() }
    // Notices are shown once in the snackbar, and only after that is the view model told they were
    // shown.
    LaunchedEffect(vm.notice) {
        vm.notice?.let { snack.showSnackbar(it); vm.dismissNotice() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.portal_doctor)) },
                actions = {
                    IconButton(onClick = vm::reload) {
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.home_refresh))
                    }
                    IconButton(onClick = { vm.openMessages(); onNavigateToMessages() }) {
                        Icon(Icons.Default.Email, contentDescription = stringResource(R.string.chat_inbox_title))
                    }
                    IconButton(onClick = onLogout) {
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = stringResource(R.string.home_logout))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            PrimaryTabRow(selectedTabIndex = tab) {
                tabs.forEachIndexed { i, t ->
                    Tab(
                        selected = tab == i,
                        onClick = { tab = i },
                        text = { Text(stringResource(t.labelRes)) },
                        icon = { Icon(t.icon, contentDescription = null) },
                    )
                }
            }
            // Keyed on the tab so each tab starts at its top.
            key(tab) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    when (tab) {
                        0 -> {
                            // An empty list shows only the no-appointments text. Appointment ids
                            // key the cards, so they must be unique.
                            if (today.isEmpty()) item { Text(stringResource(R.string.common_no_appointments_today)) }
                            items(today, key = { it.id }) { a ->
                                Card(Modifier.fillMaxWidth()) {
                                    DashboardAppointmentCard(
                                        appointment = a,
                                        viewModel = vm,
                                        onOpenPatient = onPatientClick,
                                        onOpenMessages = { vm.openMessages(); onNavigateToMessages() },
                                    )
                                }
                            }
                        }
                        1 -> {
                            // Template rows are added by count and index rather than from the list
                            // directly. TemplateKey and TemplateContentType are given the list so
                            // they can work from an index. TemplateRowItem receives the whole list
                            // plus the row index.
                            items(
                                count = template.size,
                                key = TemplateKey({ it.weekday }, template),
                                contentType = TemplateContentType({ null }, template),
                            ) { TemplateRowItem(template, vm, it) }
                            // The class pieces are called directly: passed as a function value they
                            // fail at run time (AbstractMethodError, their Function bridge is missing).
                            item { SaveTemplateButton(vm)(this) }
                            // Only the dates of the loaded days are handed on, not the day
                            // objects.
                            item { DaysRowItem(days.map { it.date }, vm) }
                            item {
                                // This button only opens the dialog. Any picked date is handled by
                                // the confirm button of the dialog below.
                                OutlinedButton(onClick = { showDatePicker.value = true }) {
                                    Text(stringResource(R.string.home_pick_date))
                                }
                            }
                            // Day controls appear only while the view model holds a selected day.
                            day?.let { item { DayControlsItem(vm, it) } }
                        }
                        2 -> {
                            // Name, phone and email are separate field pieces. Address and birth
                            // date below are bound inline to the view model properties they edit.
                            // Typing only changes view model state, and a search runs only from
                            // the button.
                            item { PatientQueryField(vm) }
                            item { PatientPhoneQueryField(vm) }
                            item { PatientEmailQueryField(vm) }
                            item {
                                OutlinedTextField(
                                    value = vm.patientAddressQuery,
                                    onValueChange = { vm.patientAddressQuery = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text(stringResource(R.string.home_search_address)) },
                                    singleLine = true,
                                )
                            }
                            item {
                                OutlinedTextField(
                                    value = vm.patientBirthDateQuery,
                                    onValueChange = { vm.patientBirthDateQuery = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text(stringResource(R.string.home_search_birth_date)) },
                                    singleLine = true,
                                )
                            }
                            item {
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Disabled while patientSearchBusy is set, so a second search
                                    // cannot start on top of one in flight.
                                    Button(onClick = vm::searchPatients, enabled = !vm.patientSearchBusy) {
                                        Text(stringResource(R.string.chat_doctor_search_action))
                                    }
                                    OutlinedButton(onClick = vm::clearPatientFilters) {
                                        Text(stringResource(R.string.home_clear_filters))
                                    }
                                }
                            }
                            // A message from the last search, if there is one, sits above the
                            // results.
                            vm.patientSearchMessage?.let { item { Text(it) } }
                            // Tapping a result hands the caller a PatientRef built from the id,
                            // full name and phone. The email shown on the card is not part of it.
                            items(patients, key = { it.id }) { p ->
                                Card(Modifier.fillMaxWidth().clickable { onPatientClick(PatientRef(p.id, p.full_name, p.phone)) }) {
                                    Column(Modifier.padding(12.dp)) {
                                        Text(p.full_name, style = MaterialTheme.typography.titleMedium)
                                        Text(p.email, style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                        else -> item { ManageTabOfficeEditor(vm)(this) }
                    }
                }
            }
        }
    }

    // The dialog is composed only while the flag is set, and an outside tap clears the flag. The
    // confirm piece receives the picker state, the view model and the flag, so both its effect and
    // the closing happen there.
    if (showDatePicker.value) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = { DatePickerConfirmButton(datePickerState, vm, showDatePicker)() },
            dismissButton = { DatePickerDismissButton(showDatePicker)() },
            content = { DatePickerContent(datePickerState)(this) },
        )
    }
}
