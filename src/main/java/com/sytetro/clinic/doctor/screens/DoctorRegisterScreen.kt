/*
 * Collects a doctor's sign-up details into fields held on the view model and submits them through
 * registerDoctor. The signup configuration is fetched once on entry. Its two flags decide whether
 * a practice code field appears and whether the submit button can be used at all. Every field
 * writes straight back to a view model property, so the entered values live in the view model, not
 * in this composable. The last attempt's error comes from authError, and success is reported by
 * the view model calling the callback it is given.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.doctor.R
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
fun DoctorRegisterScreen(
    vm: DoctorViewModel,
    onNavigateBack: () -> Unit,
    onRegisterSuccess: () -> Unit,
) {
    // With the Unit key, the config is fetched once per entry into composition. Until it arrives,
    // the flags keep whatever values the view model starts with.
    LaunchedEffect(Unit) { vm.loadDoctorSignupConfig() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.common_register)) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each field is a two-way binding: the view model property is the value shown, and the
            // lambda writes each edit back.
            RegisterField(R.string.register_last_name, vm.regLastName) { vm.regLastName = it }
            RegisterField(R.string.register_first_name, vm.regFirstName) { vm.regFirstName = it }
            RegisterField(R.string.patient_email, vm.regEmail) { vm.regEmail = it }
            RegisterField(R.string.sheet_phone_col, vm.regPhone) { vm.regPhone = it }
            RegisterField(R.string.register_specialty, vm.regSpecialty) { vm.regSpecialty = it }
            // Both password fields are masked, and nothing here compares them.
            RegisterField(R.string.common_password, vm.regPassword, true) { vm.regPassword = it }
            RegisterField(R.string.register_password_confirm, vm.regPasswordConfirm, true) { vm.regPasswordConfirm = it }
            // Gender is the string "male" or "female". Tapping a chip sets it, and tapping the
            // selected chip again does not clear it. With any other value, neither chip shows as
            // selected.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = vm.regGender == "male",
                    onClick = { vm.regGender = "male" },
                    label = { Text(stringResource(R.string.register_male)) },
                )
                FilterChip(
                    selected = vm.regGender == "female",
                    onClick = { vm.regGender = "female" },
                    label = { Text(stringResource(R.string.register_female)) },
                )
            }
            // The practice code field is shown only when the signup config requires a code.
            if (vm.doctorSignupCodeRequired) {
                RegisterField(R.string.register_practice_code, vm.regPracticeCode) { vm.regPracticeCode = it }
            }
            // Shows the error from the last attempt, if any, in the theme's error color.
            vm.authError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (!vm.doctorSignupEnabled) Text(stringResource(R.string.register_closed))
            // Disabled while signup is closed or a request is in flight, which blocks repeat
            // submissions. onRegisterSuccess is passed through for the view model to call.
            Button(
                onClick = { vm.registerDoctor(onRegisterSuccess) },
                modifier = Modifier.fillMaxWidth(),
                enabled = vm.doctorSignupEnabled && !vm.authLoading,
            ) {
                Text(stringResource(R.string.register_submit))
            }
        }
    }
}

/**
 * password sits before the trailing onValueChange, so callers can leave it out and still pass the
 * edit lambda outside the parentheses. When it is true, input is masked.
 */
@Composable
private fun RegisterField(
    label: Int,
    value: String,
    password: Boolean = false,
    onValueChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = true,
    )
}
