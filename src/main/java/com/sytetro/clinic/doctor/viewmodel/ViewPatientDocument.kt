/*
 * Downloads a patient document and shows it, setting the preview fields for images or a notice on
 * failure.
 */
package com.sytetro.clinic.doctor.viewmodel

import com.sytetro.clinic.common.R
import com.sytetro.clinic.common.network.DocumentDto
import com.sytetro.clinic.common.util.DocumentFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Images open in the in-app viewer; anything else is opened as a PDF.
 */
internal suspend fun DoctorViewModel.previewPatientDocument(document: DocumentDto) {
    try {
        val bytes = withContext(Dispatchers.IO) { repo.downloadDocument(document.id) }
        if (DocumentFiles.isImage(document.mime_type)) {
            previewImage = DocumentFiles.decodeImage(bytes)
            previewName = document.original_name
        } else if (DocumentFiles.openPdf(
                context, document.original_name, bytes).isFailure) {
            // A failed Result from openPdf becomes a localized notice rather than an exception.
            notice = context.getString(R.string.doc_pdf_open_failed)
        }
    } catch (e: Exception) {
        // Exceptions from downloading, decoding or opening go to failure, and its callback value
        // is stored in notice.
        failure(e) { notice = it }
    }
}
