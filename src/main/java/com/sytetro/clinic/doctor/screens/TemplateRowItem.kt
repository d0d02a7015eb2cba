package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.sytetro.clinic.common.network.ScheduleTemplateEntry
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
private fun LazyItemScope.TemplateRowItem(
    items: List<ScheduleTemplateEntry>,
    viewModel: DoctorViewModel,
    index: Int,
) {
    val entry = items[index]
    // The save callback captures this entry, so saveTemplate receives this row's entry together
    // with the value TemplateRow hands back.
    TemplateRow(entry = entry, onSave = { viewModel.saveTemplate(entry, it) })
}
