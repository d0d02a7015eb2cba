/*
 * Logs in using the view model's stored password and saves the returned session.
 */
package com.sytetro.clinic.doctor.viewmodel

import com.sytetro.clinic.common.network.ApiClient
import com.sytetro.clinic.common.network.toSession
import com.sytetro.clinic.common.session.SessionManager

private suspend fun DoctorViewModel.loginSuspend(email: String, onSuccess: () -> Unit) {
    val response = repo.login(email, loginPassword)
    val session = response.toSession()
    SessionManager.save(context, session)
    ApiClient.syncLanguage()
    // Runs only if no earlier step throws; any exception goes to the caller.
    onSuccess()
}
