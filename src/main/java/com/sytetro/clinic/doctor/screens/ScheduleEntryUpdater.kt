/*
 * Forwards an edited schedule entry to the view model, keyed by the weekday of the entry captured
 * at construction rather than the updated entry's.
 */
package com.sytetro.clinic.doctor.screens

import com.sytetro.clinic.common.network.ScheduleTemplateEntry
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

internal class ScheduleEntryUpdater(
    private val viewModel: DoctorViewModel,
    private val entry: ScheduleTemplateEntry,
) : (ScheduleTemplateEntry) -> Unit {
    override fun invoke(updated: ScheduleTemplateEntry) {
        viewModel.updateTemplateEntry(entry.weekday, updated)
    }
}
