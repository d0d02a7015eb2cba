/*
 * Checks the login screen end to end: accepted and refused logins, the long press that opens the
 * server address setting, the language switch, doctor registration and logout, watching both the
 * visible texts and SessionManager's session.
 */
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
        // Amina Benali is expected among today's appointments, so her name shows that login
        // reached the home screen and loaded data.
        waitFor("Amina Benali")
        assertTrue(SessionManager.current.isLoggedIn())
    }

    @Test
    fun loginRefusesEmptyFieldsAndWrongPassword() {
        // With both fields empty, the expected error is the phone-number one.
        click("Log in")
        waitFor("Phone number is required")
        login(password = "wrong")
        waitFor("Invalid email or password")
        assertFalse(SessionManager.current.isLoggedIn())
    }

    @Test
    fun holdOpensNetworkSettingsAndNextLoginUsesTheAddress() {
        val real = ApiClient.baseUrl
        // This points the client at a local port where no connection is expected to succeed; the
        // next test's ClinicServerRule sets the address again, so nothing is restored here.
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

    @Test
    fun languageChangeShowsArabicScreens() {
        // This is the same empty-login check as above, read through the Arabic texts after the
        // language switch.
        click("العربية")
        waitFor("تسجيل الدخول")
        click("تسجيل الدخول")
        waitFor("رقم الهاتف مطلوب")
    }

    @Test
    fun registerRefusesMismatchThenCreatesDoctorWhoLogsInWithTheSamePassword() {
        click("Create a doctor account")
        waitFor("Practice code")
        type("Last name", "Mansouri")
        type("First name", "Leila")
        type("Email", "leila@clinic.test")
        type("Phone", "0550000099")
        // The spaces around the password must survive: registration and the later login both send
        // " secret1 ", and the server compares passwords exactly as given.
        type("Password", " secret1 ")
        type("Confirm password", "secret2")
        click("Register")
        waitFor("Passwords do not match")
        type("Confirm password", " secret1 ")
        type("Practice code", "CLINIC-2026")
        click("Register")
        waitFor("Schedule")
        assertTrue(SessionManager.current.isLoggedIn())
        click("Log out")
        waitFor("Create a doctor account")
        login("leila@clinic.test", " secret1 ")
        // A new doctor has no appointments, which shows the login used the new account.
        waitFor("No appointments")
    }

    @Test
    fun logoutReturnsToLoginAndClearsSession() {
        login()
        waitFor("Amina Benali")
        click("Log out")
        waitFor("Create a doctor account")
        compose.waitUntil(10_000) { !SessionManager.current.isLoggedIn() }
    }
}
