/*
 * Adds one row per message to a lazy list, aligning and colouring each bubble by whether the
 * current user sent it.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytetro.clinic.common.network.MessageDto

internal fun LazyListScope.DoctorThreadMessageItem(
    items: List<MessageDto>,
    myId: Long?,
) {
    // Keys items by message id, so ids must be unique within items; duplicate keys make the lazy
    // list throw.
    items(
        items = items,
        key = { it.id },
    ) { m ->
        val mine = myId != null && m.sender_id == myId
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Caps bubble width at 320dp so long bodies wrap instead of spanning the whole row.
            Surface(
                modifier = Modifier.widthIn(max = 320.dp),
                shape = MaterialTheme.shapes.medium,
                color = if (mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
            ) {
                // Text colour pairs with the Surface colour: onPrimary on primary for own
                // messages, otherwise onSurfaceVariant on surfaceVariant.
                Text(m.body, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
