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

@Composable
fun DoctorNavHost(viewModel: DoctorViewModel, isLoggedIn: Boolean) {
    val navController = rememberNavController()
    // Start destination survives configuration changes and follows login/logout
    val start = rememberSaveable { mutableStateOf(if (isLoggedIn) "home" else "login") }

    // start.value is changed together with each login, register or logout navigation, so the
    // graph's start destination stays on the screen that is now at the root.
    NavHost(
        navController = navController,
        startDestination = start.value,
    ) {
        composable("login") {
            DoctorLoginScreen(
                viewModel = viewModel,
                onLoggedIn = {
                    start.value = "home"
                    navController.navigate("home") {
                        // Removing login from the back stack means Back from home leaves the app
                        // instead of returning to the login form.
                        popUpTo("login") { inclusive = true }
                    }
                },
                onGoRegister = { navController.navigate("register") }
            )
        }
        composable("register") {
            DoctorRegisterScreen(
                vm = viewModel,
                onNavigateBack = { navController.popBackStack() },
                onRegisterSuccess = {
                    start.value = "home"
                    navController.navigate("home") {
                        // Register sits above login, so popping up to login inclusive clears both
                        // screens.
                        popUpTo("login") { inclusive = true }
                    }
                }
            )
        }
        composable("home") {
            DoctorHomeScreen(
                vm = viewModel,
                onLogout = {
                    viewModel.logout()
                    start.value = "login"
                    navController.navigate("login") {
                        // Dropping home stops Back on the login screen from reopening the
                        // signed-out home screen.
                        popUpTo("home") { inclusive = true }
                    }
                },
                onPatientClick = { patient ->
                    viewModel.openPatient(patient)
                    navController.navigate("patient")
                },
                onNavigateToMessages = { navController.navigate("messages") }
            )
        }
        // The route carries no argument; the screen reads the patient that openPatient stored in
        // the view model before navigating.
        composable("patient") {
            DoctorPatientDetailScreen(
                vm = viewModel,
                onBack = {
                    viewModel.closePatient()
                    navController.popBackStack()
                },
                onNavigateToDocuments = { navController.navigate("documents") }
            )
        }
        composable("documents") {
            DoctorDocumentsScreen(
                vm = viewModel,
                onBack = { navController.popBackStack() }
            )
        }
        composable("messages") {
            DoctorMessagesScreen(
                viewModel = viewModel,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
