/*
 * Wraps DayControls as a lazy-list item, passing it the view model and one day's slot response
 * unchanged.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.sytetro.clinic.common.network.DaySlotsResponse
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

@Composable
internal fun LazyItemScope.DayControlsItem(
    viewModel: DoctorViewModel,
    daySlots: DaySlotsResponse,
) {
    DayControls(viewModel, daySlots)
}
