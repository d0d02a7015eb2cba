/*
 * Draws one chat message as a bubble. The current user's own messages are placed on the right and
 * tinted primary, and all others sit on the left. The body is delegated to MessageBubbleContent,
 * along with that flag.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.common.network.MessageDto

@Composable
internal fun MessageBubble(message: MessageDto, currentUserId: Long?) {
    // With a null user id nothing counts as mine, so every bubble sits on the left.
    val mine = currentUserId != null && message.sender_id == currentUserId
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
    ) {
        // Width is capped at 320dp, so long messages wrap.
        Surface(
            modifier = Modifier.widthIn(max = 320.dp),
            shape = MaterialTheme.shapes.medium,
            color = if (mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
        ) {
            MessageBubbleContent(message, mine)
        }
    }
}
