/*
 * Lists the documents of the patient the view model has made active, and previews a chosen one as
 * an image in a dialog. The list comes from the view model's patientDocuments flow, collected with
 * lifecycle awareness. Tapping a card calls viewPatientDocument. The dialog appears whenever
 * previewImage turns non-null and closes only through clearPreview. View model notices are shown
 * once in a snackbar and then dismissed.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytetro.clinic.doctor.R
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
fun DoctorDocumentsScreen(vm: DoctorViewModel, onBack: () -> Unit) {
    val docs by vm.patientDocuments.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    // The effect is keyed on the notice, so each new value restarts it. showSnackbar suspends
    // until the snackbar leaves, and only then is dismissNotice called. If the notice changes
    // while one is showing, the wait is cancelled and the effect restarts with the new value.
    LaunchedEffect(vm.notice) {
        vm.notice?.let { snack.showSnackbar(it); vm.dismissNotice() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(vm.activePatientDocs?.name ?: stringResource(R.string.docs_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The empty message is its own item and is added only when the list is empty, so the
            // keyed items below then add nothing.
            if (docs.isEmpty()) item { Text(stringResource(R.string.docs_empty)) }
            // Document ids are the lazy keys, so they must be unique within the list, because
            // Compose throws on a duplicate key. Keys also keep each card tied to its document
            // when the list changes.
            items(docs, key = { it.id }) { doc ->
                ElevatedCard(modifier = Modifier.fillMaxWidth().clickable { vm.viewPatientDocument(doc) }) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Text(doc.original_name, style = MaterialTheme.typography.titleMedium)
                        Text(doc.mime_type, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }

    // The preview is driven entirely by view model state. previewImage is an Android Bitmap,
    // wrapped for Compose on each recomposition. Both an outside tap and the Close button call
    // clearPreview.
    vm.previewImage?.let { image ->
        AlertDialog(
            onDismissRequest = vm::clearPreview,
            confirmButton = {
                TextButton(onClick = vm::clearPreview) { Text(stringResource(R.string.docs_close)) }
            },
            title = { Text(vm.previewName.orEmpty()) },
            text = {
                Image(
                    bitmap = image.asImageBitmap(),
                    contentDescription = vm.previewName,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }
}
