/*
 * Edits one weekday of the schedule template with an on/off switch and start and end time fields.
 * It keeps no state of its own. Every change builds a copy of the entry and hands it to onSave,
 * and the values shown come only from the entry passed back in. The caller must feed the updated
 * entry back for an edit to appear.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.common.network.ScheduleTemplateEntry
import com.sytetro.clinic.doctor.R
import java.time.DayOfWeek
import java.time.format.TextStyle

@Composable
fun TemplateRow(entry: ScheduleTemplateEntry, onSave: (ScheduleTemplateEntry) -> Unit) {
    // The first configured locale names the weekday, so the day follows the device's language.
    val locale = LocalConfiguration.current.locales[0]
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The whole row toggles, with switch semantics for accessibility. The Switch has no
        // handler of its own, so a tap is handled once, by the row.
        Row(
            modifier = Modifier.fillMaxWidth().toggleable(
                value = entry.enabled,
                role = Role.Switch,
                onValueChange = { onSave(entry.copy(enabled = it)) },
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weekday runs from 1 for Monday to 7 for Sunday. DayOfWeek.of throws
            // DateTimeException for any value outside that range.
            Text(DayOfWeek.of(entry.weekday).getDisplayName(TextStyle.FULL, locale), Modifier.weight(1f))
            Switch(checked = entry.enabled, onCheckedChange = null)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The start and end text is passed to onSave unchecked on every keystroke.
            OutlinedTextField(
                value = entry.start,
                onValueChange = { onSave(entry.copy(start = it)) },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.day_start)) },
                singleLine = true,
            )
            OutlinedTextField(
                value = entry.end,
                onValueChange = { onSave(entry.copy(end = it)) },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.day_end)) },
                singleLine = true,
            )
        }
    }
}
