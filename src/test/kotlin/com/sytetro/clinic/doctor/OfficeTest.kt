/*
 * Tests the office screen: saving an address through to the server, refusing a latitude written
 * with a comma, and sending a geo intent to a maps app or reporting that there is none.
 */
package com.sytetro.clinic.doctor

import android.content.Intent
import android.net.Uri
import com.sytetro.clinic.common.repository.ClinicRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OfficeTest : ClinicUiTest() {
    private val address = "12 Rue Didouche Mourad, Alger"

    private fun openOffice() {
        login()
        waitFor("Amina Benali")
        click("Office")
        waitFor(address)
        // Login and the home screen both load the office: let the second answer land before editing.
        Thread.sleep(1000)
        compose.waitForIdle()
    }

    @Test
    fun saveStoresLocationAndRefusesInvalidCoordinates() {
        openOffice()
        type("Office address", "3 Rue Khelifa Boukhalfa, Alger")
        click("Save")
        waitFor("Office location saved")
        assertEquals("3 Rue Khelifa Boukhalfa, Alger", runBlocking { ClinicRepository().officeLocation() }.address)
        // The comma as decimal separator is what makes these coordinates invalid.
        type("Latitude", "36,75")
        click("Save")
        waitFor("Invalid coordinates")
    }

    @Test
    fun pickInMapsOpensGeoSearchOrSaysNoApp() {
        openOffice()
        click("Pick in maps")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Uri.encode percent-encodes spaces and commas, so the query reads
        // 12%20Rue%20Didouche%20Mourad%2C%20Alger.
        assertEquals("geo:0,0?q=" + Uri.encode(address), "${intent.data}")
        // From here on, Robolectric throws ActivityNotFoundException for intents that no installed
        // activity resolves, which is how a device without a maps app is simulated.
        app.checkActivities(true)
        click("Pick in maps")
        waitFor("No maps app available")
    }
}
