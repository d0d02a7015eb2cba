package com.sytetro.clinic.common.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.common.R

@Composable
fun OfficeLocationEditor(
    officeAddress: String,
    officeLatitude: String,
    officeLongitude: String,
    busy: Boolean,
    onAddressChange: (String) -> Unit,
    onLatitudeChange: (String) -> Unit,
    onLongitudeChange: (String) -> Unit,
    onSave: () -> Unit,
    onPickInMaps: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OutlinedTextField(
            value = officeAddress,
            onValueChange = onAddressChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.office_address)) },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = officeLatitude,
                onValueChange = onLatitudeChange,
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.office_latitude)) },
                singleLine = true,
            )
            OutlinedTextField(
                value = officeLongitude,
                onValueChange = onLongitudeChange,
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.office_longitude)) },
                singleLine = true,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(onClick = onSave, enabled = !busy) {
                Text(stringResource(R.string.common_save))
            }
            OutlinedButton(onClick = onPickInMaps, enabled = !busy) {
                Text(stringResource(R.string.office_pick_in_maps))
            }
            if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }
}
