/*
 * Doctor-side chat screen that shows either the conversation inbox or one open thread, depending
 * on whether the view model's activeThread is null. The conversation and thread lists come from
 * view-model flows. Every action goes back to the view model: opening or closing a thread, editing
 * the draft, sending, archiving and searching patients. A local flag shows a dialog where the
 * doctor searches patients and starts a thread with one. View-model notices appear as snackbars
 * and are cleared once shown.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytetro.clinic.common.network.ConversationDto
import com.sytetro.clinic.common.network.MessageDto
import com.sytetro.clinic.common.network.PatientDto
import com.sytetro.clinic.common.session.SessionManager
import com.sytetro.clinic.doctor.R
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

/** Doctor messaging screen. */
@Composable
fun DoctorMessagesScreen(viewModel: DoctorViewModel, onBack: () -> Unit) {
    // Both lists are collected with lifecycle awareness, so collection pauses while the screen is
    // below STARTED and resumes with the latest value.
    val conversations by viewModel.conversations.collectAsStateWithLifecycle()
    val thread by viewModel.thread.collectAsStateWithLifecycle()
    // activeThread is read directly rather than collected. It decides the title, what the close
    // button does, whether archive is offered, and which body is drawn.
    val activeThread = viewModel.activeThread
    val snack = remember { SnackbarHostState() }
    // Read on each composition and passed to every MessageBubble along with each message. It is
    // nullable, so bubbles may receive null.
    val currentUserId = SessionManager.current.userId
    // Plain remember, not rememberSaveable, so an open new-chat dialog closes when the activity is
    // recreated.
    val showNewChat = remember { mutableStateOf(false) }
    // Keyed on notice: if a new notice arrives while a snackbar is still showing, this coroutine
    // is cancelled before dismissNotice runs and restarts with the new text. When dismissNotice
    // clears the notice, the restarted effect finds nothing and does nothing.
    LaunchedEffect(viewModel.notice) {
        viewModel.notice?.let { snack.showSnackbar(it); viewModel.dismissNotice() }
    }

    // The title falls back to the inbox string when no thread is open. The close icon closes the
    // thread if one is open and leaves the screen otherwise. Archive is offered only for an open
    // thread and passes that thread's counterpart id.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(activeThread?.other?.name ?: stringResource(R.string.chat_inbox_title))
                },
                navigationIcon = {
                    IconButton(onClick = { if (activeThread != null) viewModel.closeThread() else onBack() }) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.common_back),
                            tint = MaterialTheme.colorScheme.onPrimaryContainer)
                    }
                },
                actions = {
                    activeThread?.let { conv ->
                        IconButton(onClick = { viewModel.archive(conv.other.id) }) {
                            Icon(Icons.Default.Archive, contentDescription = "Archive",
                                tint = MaterialTheme.colorScheme.onPrimaryContainer)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            // The inbox and thread views never show together. Switching depends only on
            // activeThread, which openThread and closeThread are expected to change.
            if (activeThread == null) {
                DoctorConversationList(
                    list = conversations,
                    onSelect = viewModel::openThread,
                    onNewChat = { showNewChat.value = true },
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // The compose field is controlled: each keystroke writes viewModel.draft, and the
                // next composition reads it back as text.
                DoctorThreadView(
                    list = thread,
                    currentUserId = currentUserId,
                    text = viewModel.draft,
                    onTextChange = { viewModel.draft = it },
                    onSend = viewModel::sendDraft,
                    isSending = viewModel.sending,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }

    // The dialog is drawn outside the Scaffold. Choosing a patient first opens that thread, then
    // hides the dialog. Dismissing only hides it and leaves patientQuery and the results as they
    // were.
    if (showNewChat.value) {
        DoctorNewChatDialog(
            viewModel = viewModel,
            onSelect = { patient -> viewModel.openThreadWithPatient(patient); showNewChat.value = false },
            onDismiss = { showNewChat.value = false },
        )
    }
}

/**
 * Inbox list whose first item is always the header row with the new-chat button, followed by
 * either an empty-state line or one card per conversation.
 */
@Composable
private fun DoctorConversationList(
    list: List<ConversationDto>,
    onSelect: (ConversationDto) -> Unit,
    onNewChat: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.chat_conversations),
                    style = MaterialTheme.typography.titleSmall)
                FilledTonalButton(onClick = onNewChat) { Text(stringResource(R.string.chat_new_chat)) }
            }
        }
        // The header above stays visible even when there are no conversations, so a new chat can
        // still be started.
        if (list.isEmpty()) {
            item { Text(stringResource(R.string.chat_empty_conversations)) }
        }
        // Items are keyed by other.id, and LazyColumn keys must be unique, so the list must hold
        // at most one conversation per counterpart.
        items(list, key = { it.other.id }) { conv ->
            ElevatedCard(
                modifier = Modifier.fillMaxWidth().clickable { onSelect(conv) }.testTag("doctor_conv_${conv.other.id}"),
            ) {
                Row(modifier = Modifier.fillMaxWidth().padding(14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                        // A null counterpart name shows as blank text rather than failing.
                        Text(conv.other.name.orEmpty(), style = MaterialTheme.typography.titleMedium)
                        Text(conv.last_message?.body.orEmpty(), style = MaterialTheme.typography.bodySmall, maxLines = 1)
                    }
                    // Shows only the first 10 characters of created_at. A shorter string appears
                    // whole, and a conversation with no last message shows nothing.
                    Text(conv.last_message?.created_at.orEmpty().take(10), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * Thread layout: weight(1f) lets the message list take all height left over by the composer row,
 * which stays at the bottom.
 */
@Composable
private fun DoctorThreadView(
    list: List<MessageDto>,
    currentUserId: Long?,
    text: String,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    isSending: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Messages are keyed by id, so ids must be unique within the thread or LazyColumn
            // throws.
            items(list, key = { it.id }) { MessageBubble(it, currentUserId) }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = text, onValueChange = onTextChange,
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.chat_placeholder)) })
            Spacer(Modifier.width(8.dp))
            // Disabled while a send is in progress and when the draft is empty or only whitespace.
            // For example, "   " cannot be sent, and a second tap cannot fire while isSending is
            // true.
            Button(onClick = onSend, enabled = !isSending && text.isNotBlank()) {
                Text(stringResource(R.string.chat_send))
            }
        }
    }
}

/**
 * New-chat dialog that reads and writes the view model directly instead of taking state as
 * parameters.
 */
@Composable
private fun DoctorNewChatDialog(
    viewModel: DoctorViewModel,
    onSelect: (PatientDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // Results come from a view-model flow, so they update whenever a search finishes and persist
    // between openings of the dialog.
    val hits by viewModel.patientResults.collectAsStateWithLifecycle()
    // The only button is the back/confirm button, and it just dismisses, the same as tapping
    // outside.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_back)) }
        },
        title = { Text(stringResource(R.string.chat_doctor_new_chat)) },
        text = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Typing only updates patientQuery. No search runs until the button is
                    // pressed.
                    OutlinedTextField(value = viewModel.patientQuery, onValueChange = { viewModel.patientQuery = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(stringResource(R.string.chat_doctor_search)) },
                        singleLine = true)
                    Spacer(Modifier.width(8.dp))
                    // searchPatients takes no arguments, so the query it uses is whatever the view
                    // model holds.
                    Button(onClick = { viewModel.searchPatients() }) {
                        Text(stringResource(R.string.chat_doctor_search_action))
                    }
                }
                // The fixed 260dp height gives the results list a bounded size inside the dialog,
                // and longer results scroll within it.
                LazyColumn(modifier = Modifier.fillMaxWidth().height(260.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // This line also shows before any search has run, because results start out as
                    // whatever the flow holds, possibly empty.
                    if (hits.isEmpty()) item { Text(stringResource(R.string.chat_doctor_empty)) }
                    // Patients are keyed by id, so duplicate ids in the results would break the
                    // list.
                    items(hits, key = { it.id }) { p ->
                        Card(modifier = Modifier.fillMaxWidth().clickable { onSelect(p) }.padding(vertical = 2.dp)) {
                            Column(modifier = Modifier.padding(10.dp)) {
                                // full_name and email are used without orEmpty, unlike the
                                // conversation fields, so PatientDto must provide both as non-null
                                // strings.
                                Text(p.full_name, style = MaterialTheme.typography.bodyMedium)
                                Text(p.email, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }
        },
    )
}
