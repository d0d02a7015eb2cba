package com.sytetro.clinic.common.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

private val languages = listOf("en" to "English", "ar" to "العربية")

@Composable
fun LanguagePicker(
    current: String,
    onChange: (String) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        languages.forEach { (tag, label) ->
            FilterChip(
                selected = current == tag,
                onClick = { onChange(tag) },
                label = { Text(label) },
            )
        }
    }
}
