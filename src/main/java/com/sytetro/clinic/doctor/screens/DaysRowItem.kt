package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
internal fun LazyItemScope.DaysRowItem(
    days: List<String>,
    viewModel: DoctorViewModel,
) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each date string is its own item key, so days must not repeat; picking a date loads that
        // day into the editor.
        items(days, key = { it }) { date ->
            FilterChip(
                selected = date == viewModel.selectedDate,
                onClick = { viewModel.selectDate(date) },
                label = { Text(date) },
            )
        }
    }
}
