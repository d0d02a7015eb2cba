/*
 * Adds one full-width clickable card per patient to a lazy list; each card shows the patient's
 * full name and passes that patient to onSelect when tapped.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import com.sytetro.clinic.common.network.PatientDto

internal fun LazyListScope.DoctorNewChatPatientItem(
    items: List<PatientDto>,
    onSelect: (PatientDto) -> Unit,
) {
    // No key is passed, so list items are tracked by position.
    items(items) { p ->
        Card(
            modifier = Modifier.fillMaxWidth(),
            onClick = { onSelect(p) },
            shape = MaterialTheme.shapes.small,
        ) {
            Text(p.full_name)
        }
    }
}
