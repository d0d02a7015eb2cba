/*
 * Renders the office location editor as a lazy list item. Each field reads from, and writes
 * straight back to, the matching view model property, while saving and picking in maps are handed
 * to view model methods.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.sytetro.clinic.common.ui.OfficeLocationEditor
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

internal class ManageTabOfficeEditor(
    private val viewModel: DoctorViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Its busy state comes from officeBusy, which is separate from the busy flag that disables
        // the template save button.
        OfficeLocationEditor(
            officeAddress = viewModel.officeAddress,
            officeLatitude = viewModel.officeLatitude,
            officeLongitude = viewModel.officeLongitude,
            busy = viewModel.officeBusy,
            onAddressChange = { viewModel.officeAddress = it },
            onLatitudeChange = { viewModel.officeLatitude = it },
            onLongitudeChange = { viewModel.officeLongitude = it },
            onSave = viewModel::saveOffice,
            onPickInMaps = viewModel::pickClinicInMaps,
        )
    }
}
