package com.sytetro.clinic.common.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.sytetro.clinic.common.R
import com.sytetro.clinic.common.network.ApiClient

@Composable
fun NetworkSettingsDialog(onDismiss: () -> Unit) {
    val url = rememberTextFieldState(ApiClient.baseUrl)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    ApiClient.baseUrl = url.text.toString().trim()
                    onDismiss()
                },
            ) { Text(stringResource(R.string.common_save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.network_settings_title)) },
        text = {
            OutlinedTextField(
                state = url,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.server_address)) },
                lineLimits = TextFieldLineLimits.SingleLine,
            )
        },
    )
}
