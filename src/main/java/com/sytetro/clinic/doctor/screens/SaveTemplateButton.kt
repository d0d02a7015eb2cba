/*
 * Renders a full-width button as a lazy list item that calls the view model's saveTemplate on
 * click.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.sytetro.clinic.doctor.R
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

internal class SaveTemplateButton(
    private val viewModel: DoctorViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Enabled only while viewModel.busy is false; the lazy item scope is not used.
        Button(
            onClick = viewModel::saveTemplate,
            modifier = Modifier.fillMaxWidth(),
            enabled = !viewModel.busy,
        ) {
            Text(stringResource(R.string.save_template))
        }
    }
}
