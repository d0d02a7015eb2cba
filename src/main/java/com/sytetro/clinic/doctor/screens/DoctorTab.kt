/*
 * Pairs a tab's label string resource id with its icon vector.
 */
package com.sytetro.clinic.doctor.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class DoctorTab(val labelRes: Int, val icon: ImageVector)
