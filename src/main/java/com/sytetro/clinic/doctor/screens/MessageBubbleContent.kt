package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.common.network.MessageDto

/**
 * Renders a message body as text with 12dp horizontal and 8dp vertical padding, drawing no
 * background; mine selects onPrimary as the text colour, otherwise onSurfaceVariant.
 */
@Composable
internal fun MessageBubbleContent(
    message: MessageDto,
    mine: Boolean,
) {
    Text(
        message.body,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
