/*
 * Builds the doctor app's navigation graph, with six routes that all share one DoctorViewModel.
 * Login and registration lead to home, home leads to patient detail and messages, and patient
 * detail leads to documents. The saved start value and the back-stack pops in each login, register
 * and logout callback keep the screen below the current one consistent with the login state.
 */
package com.sytetro.clinic.doctor.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.sytetro.clinic.doctor.screens.DoctorDocumentsScreen
import com.sytetro.clinic.doctor.screens.DoctorHomeScreen
import com.sytetro.clinic.doctor.screens.DoctorLoginScreen
import com.sytetro.clinic.doctor.screens.DoctorMessagesScreen
import com.sytetro.clinic.doctor.screens.DoctorPatientDetailScreen
import com.sytetro.clinic.doctor.screens.DoctorRegisterScreen
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

/**
 * isLoggedIn is read only when the saved start value is first created, so later changes to it do
 * nothing unless a callback updates start.
 */
@Composable
fun DoctorNavHost(viewModel: DoctorViewModel, isLoggedIn: Boolean) {
    val navController = rememberNavController()
    // Start destination survives configuration changes and follows login/logout
    val start = rememberSaveable { mutableStateOf(if (isLoggedIn) DoctorRoutes.HOME else DoctorRoutes.LOGIN) }

    NavHost(
        navController = navController,
        startDestination = start.value,
    ) {
        composable(DoctorRoutes.LOGIN) {
            DoctorLoginScreen(
                viewModel = viewModel,
                onLoggedIn = {
                    start.value = DoctorRoutes.HOME
                    navController.navigate(DoctorRoutes.HOME) {
                        // Removing LOGIN from the stack means pressing back on home leaves the
                        // graph instead of going back to the login form.
                        popUpTo(DoctorRoutes.LOGIN) { inclusive = true }
                    }
                },
                onGoRegister = { navController.navigate(DoctorRoutes.REGISTER) }
            )
        }
        composable(DoctorRoutes.REGISTER) {
            DoctorRegisterScreen(
                vm = viewModel,
                onNavigateBack = { navController.popBackStack() },
                onRegisterSuccess = {
                    start.value = DoctorRoutes.HOME
                    navController.navigate(DoctorRoutes.HOME) {
                        // Register is pushed above login, so popping up to LOGIN inclusive turns a
                        // stack of [LOGIN, REGISTER] into [HOME].
                        popUpTo(DoctorRoutes.LOGIN) { inclusive = true }
                    }
                }
            )
        }
        composable(DoctorRoutes.HOME) {
            // Each callback updates the view model before navigating. Logout clears HOME so the
            // stack becomes [LOGIN], and the patient is opened before the detail route draws,
            // since that screen reads it from the shared view model.
            DoctorHomeScreen(
                vm = viewModel,
                onLogout = {
                    viewModel.logout()
                    start.value = DoctorRoutes.LOGIN
                    navController.navigate(DoctorRoutes.LOGIN) {
                        popUpTo(DoctorRoutes.HOME) { inclusive = true }
                    }
                },
                onPatientClick = { patient ->
                    viewModel.openPatient(patient)
                    navController.navigate(DoctorRoutes.PATIENT_DETAIL)
                },
                onNavigateToMessages = { navController.navigate(DoctorRoutes.MESSAGES) }
            )
        }
        composable(DoctorRoutes.PATIENT_DETAIL) {
            // Going back to documents leaves the patient open, and only leaving the detail screen
            // closes it.
            DoctorPatientDetailScreen(
                vm = viewModel,
                onBack = {
                    viewModel.closePatient()
                    navController.popBackStack()
                },
                onNavigateToDocuments = { navController.navigate(DoctorRoutes.DOCUMENTS) }
            )
        }
        composable(DoctorRoutes.DOCUMENTS) {
            DoctorDocumentsScreen(
                vm = viewModel,
                onBack = { navController.popBackStack() }
            )
        }
        composable(DoctorRoutes.MESSAGES) {
            DoctorMessagesScreen(
                viewModel = viewModel,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
