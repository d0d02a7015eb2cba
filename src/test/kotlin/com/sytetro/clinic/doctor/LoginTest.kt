package com.sytetro.clinic.doctor

import com.sytetro.clinic.common.network.ApiClient
import com.sytetro.clinic.common.session.SessionManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : ClinicUiTest() {
    @Test
    fun loginShowsTodaysAppointments() {
        login()
        waitFor("Amina Benali")
        assertTrue(SessionManager.current.isLoggedIn())
    }

    @Test
    fun loginRefusesEmptyFieldsAndWrongPassword() {
        click("Log in")
        waitFor("Phone number is required")
        login(password = "wrong")
        waitFor("Invalid email or password")
        assertFalse(SessionManager.current.isLoggedIn())
    }

    @Test
    fun holdOpensNetworkSettingsAndNextLoginUsesTheAddress() {
        val real = ApiClient.baseUrl
        ApiClient.baseUrl = "http://127.0.0.1:9/"
        login()
        waitFor("Cannot reach the server")
        hold("Log in")
        waitFor("Server address")
        type("Server address", real)
        click("Save")
        login()
        waitFor("Amina Benali")
    }
}
