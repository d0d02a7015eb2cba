/*
 * Renders the doctor portal's sign-in form and binds each control to DoctorViewModel state, so the
 * text fields, error text and loading spinner all read and write fields held by the view model
 * rather than local state. When the screen enters composition, it asks the view model to load the
 * doctor signup config. Tapping the login button calls viewModel.login with onLoggedIn, which
 * leaves navigation to the caller. The gate around that button can open a network settings dialog
 * tracked by a local flag. Changing the language stores the tag and recreates the activity so
 * resources reload in the new locale.
 */
package com.sytetro.clinic.doctor.screens

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.common.R
import com.sytetro.clinic.common.session.AppLocale
import com.sytetro.clinic.common.ui.ClinicBrandHeader
import com.sytetro.clinic.common.ui.DebugHoldGate
import com.sytetro.clinic.common.ui.DebugHoldProgress
import com.sytetro.clinic.common.ui.LanguagePicker
import com.sytetro.clinic.common.ui.NetworkSettingsDialog
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
fun DoctorLoginScreen(
    viewModel: DoctorViewModel,
    onLoggedIn: () -> Unit,
    onGoRegister: () -> Unit,
) {
    val context = LocalContext.current
    // Held in remember, so the flag survives recomposition but resets when the activity is
    // recreated, for example after a language change.
    var showNetworkSettings by remember { mutableStateOf(false) }
    // Keyed on Unit, so the load runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadDoctorSignupConfig() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ClinicBrandHeader(R.string.portal_doctor)
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(R.string.pick_language),
            style = MaterialTheme.typography.labelLarge,
        )
        Spacer(Modifier.height(8.dp))
        LanguagePicker(
            current = AppLocale.current(context),
            onChange = { tag ->
                AppLocale.set(context, tag)
                (context as? Activity)?.recreate()
            },
        )
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = viewModel.loginEmail,
            onValueChange = { viewModel.loginEmail = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.common_email)) },
            singleLine = true,
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = viewModel.loginPassword,
            onValueChange = { viewModel.loginPassword = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.common_password)) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        // The error text shows only while authError is non-null, and its spacer sits inside the
        // let so no empty gap appears when there is no error.
        viewModel.authError?.let { err ->
            Spacer(Modifier.height(8.dp))
            Text(err, color = MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(16.dp))
        // The gate supplies a modifier and a progress value. Chaining holdModifier onto the button
        // lets the same button submit login on tap and feed the gate, which sets
        // showNetworkSettings through onUnlocked.
        DebugHoldGate(
            onUnlocked = { showNetworkSettings = true },
        ) { holdModifier, holdProgress ->
            Button(
                onClick = { viewModel.login(onLoggedIn) },
                modifier = Modifier
                    .fillMaxWidth()
                    .then(holdModifier),
                enabled = !viewModel.authLoading,
            ) {
                if (viewModel.authLoading) {
                    CircularProgressIndicator(Modifier.height(20.dp))
                } else {
                    Text(stringResource(R.string.common_login))
                }
            }
            DebugHoldProgress(holdProgress)
        }
        TextButton(onClick = onGoRegister) { Text(stringResource(R.string.common_register)) }
        Text(
            stringResource(R.string.network_hold_hint),
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // The dialog is composed outside the Column, so it is not part of the scrolled content, and
    // dismissing it clears the flag.
    if (showNetworkSettings) {
        NetworkSettingsDialog(onDismiss = { showNetworkSettings = false })
    }
}
