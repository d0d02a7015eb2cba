package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.sytetro.clinic.common.network.ScheduleTemplateEntry
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
internal fun LazyItemScope.TemplateRowItem(
    items: List<ScheduleTemplateEntry>,
    viewModel: DoctorViewModel,
    index: Int,
) {
    val entry = items[index]
    // The save callback captures this entry's weekday, so the edited value TemplateRow hands back
    // replaces this row in the local template.
    TemplateRow(entry = entry, onSave = ScheduleEntryUpdater(viewModel, entry))
}
