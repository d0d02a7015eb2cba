/*
 * Exercises patient search, the patient detail screen with its appointment history, and documents.
 * An image opens in an in-app preview, while a PDF goes to an external viewer through the app's
 * FileProvider.
 */
package com.sytetro.clinic.doctor

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import com.sytetro.clinic.common.util.ClinicDates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PatientsTest : ClinicUiTest() {
    private fun search(name: String) {
        type("Search by patient name", name)
        click("Search")
    }

    private fun openAmina() {
        login()
        waitFor("Amina Benali")
        click("Patients")
        search("Amina")
        waitFor("amina@clinic.test")
        click("Amina Benali")
        waitFor("Email: amina@clinic.test")
    }

    @Test
    fun searchFindsByNameAndRefusesOneLetter() {
        login()
        waitFor("Amina Benali")
        click("Patients")
        search("yacine")
        // Lowercase "yacine" still matches because the server's name filter ignores case.
        waitFor("yacine@clinic.test")
        search("y")
        waitFor("Type at least two characters")
        // A refused search also clears the earlier results.
        waitGone("yacine@clinic.test")
    }

    @Test
    fun patientShowsDetailsAndHistory() {
        openAmina()
        waitFor("Birth date: 1990-04-12")
        // A history row reads the date, two spaces, then the slot; the seed is expected to hold an
        // appointment 14 days before today at 08:20.
        waitFor("${ClinicDates.addDays(ClinicDates.today(), -14)}  08:20 - 08:40")
    }

    @Test
    fun documentsPreviewImageAndOpenPdf() {
        openAmina()
        click("Documents")
        click("xray.png")
        waitFor("Close")
        // The preview image is labelled with the file name.
        assertTrue(compose.onAllNodes(hasContentDescription("xray.png")).fetchSemanticsNodes().isNotEmpty())
        click("Close")
        waitGone("Close")
        click("lab-results.pdf")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        // The download runs in the background, so the intent is polled; nextStartedActivity
        // removes what it returns, so the loop ends on the first intent it sees.
        compose.waitUntil(10_000) { intent = compose.runOnIdle { app.nextStartedActivity }; intent != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("application/pdf", intent!!.type)
        // The URI uses the app's FileProvider authority and a documents path, so the PDF must have
        // been stored where that provider serves it.
        assertEquals("content://com.sytetro.clinic.doctor.fileprovider/documents/lab-results.pdf", "${intent!!.data}")
    }
}
