/*
 * Tests the schedule screen: closing a weekday in the weekly template, changing tomorrow's
 * capacity and cancelling its appointments, and the HTML the print buttons hand to a WebView.
 * Dates are the ISO strings LocalDate prints, which the date chips show. Results are checked on
 * screen and through ClinicRepository.
 */
package com.sytetro.clinic.doctor

import android.webkit.WebView
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.sytetro.clinic.common.repository.ClinicRepository
import com.sytetro.clinic.common.util.ClinicPdfPrinter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

class ScheduleTest : ClinicUiTest() {
    private val today = LocalDate.now()
    private val tomorrow = "${today.plusDays(1)}"
    private val repo = ClinicRepository()

    // Scrolls only the page: the base scrollTo would also run the date chips' row to its end.
    private fun go(m: SemanticsMatcher) = compose.waitUntil(10_000) {
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(m) }.isSuccess
    }

    private fun tap(text: String) {
        val m = hasText(text) and hasClickAction()
        go(m)
        compose.onAllNodes(m).onFirst().performClick()
        compose.waitForIdle()
    }

    private fun open() {
        login()
        waitFor("Amina Benali")
        click("Schedule")
    }

    private fun printed(): String {
        compose.waitForIdle()
        // activeWebView is a private static field, hence reflection and get(null); if no print has
        // set it, casting null to WebView throws and the test errors.
        val f = ClinicPdfPrinter::class.java.getDeclaredField("activeWebView").apply { isAccessible = true }
        // Robolectric's shadow keeps the last HTML passed to loadDataWithBaseURL.
        return shadowOf(f.get(null) as WebView).lastLoadDataWithBaseURL.data
    }

    /**
     * Returns the statuses of tomorrow's appointments, earliest first, as the server sorts them.
     */
    private fun held() = runBlocking { repo.myAppointments(tomorrow, tomorrow) }.appointments.map { it.status }

    @Test
    fun weeklySaveClosesTheWeekday() {
        open()
        // Tomorrow's chip must be found at the start, so tomorrow's weekday is expected to begin
        // open.
        go(hasText(tomorrow))
        // The weekday toggle is found by its full English name, for example "Saturday".
        tap(today.plusDays(1).dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH))
        tap("Save weekly schedule")
        waitFor("Weekly schedule saved")
        go(hasText("$today") and hasClickAction())
        // The date chips list only open days, so tomorrow's chip goes away once its weekday is
        // closed.
        waitGone(tomorrow)
        val entry = runBlocking { repo.doctorSchedule() }.schedule.first { it.weekday == today.plusDays(1).dayOfWeek.value }
        assertFalse(entry.enabled)
    }

    @Test
    fun dayPickSaveAndCancels() {
        open()
        tap(tomorrow)
        go(hasText("09:00 - 09:20  Booked"))
        assertTrue(shows("Amina Benali"))
        assertFalse(shows("Yacine Haddad"))
        type("Capacity", "6")
        tap("Save day")
        waitFor("Day updated")
        // Six slots of 40 minutes mean a 240-minute day from 08:00, so the 09:00 booking now falls
        // in 08:40 - 09:20.
        go(hasText("08:40 - 09:20  Booked"))
        type("Cancel after (HH:mm)", "09:00")
        tap("Cancel later appointments")
        // Only the 09:00 booking starts at or after 09:00, so one is cancelled and the earlier one
        // stays confirmed.
        waitFor("1 appointments cancelled")
        go(hasText("08:40 - 09:20  Free"))
        assertEquals(listOf("confirmed", "cancelled"), held())
        tap("Cancel whole day")
        // Appointments already cancelled are not counted again, so the whole-day cancel reports
        // one.
        waitFor("1 appointments cancelled on $tomorrow")
        go(hasText("08:00 - 08:40  Free"))
        assertEquals(listOf("cancelled", "cancelled"), held())
    }

    @Test
    fun printTicketAndDaySheetReachTheWebView() {
        open()
        tap("Print ticket")
        val ticket = printed()
        assertTrue(ticket.contains("Amina Benali") && ticket.contains("08:00 - 08:20"))
        tap("Print day sheet")
        assertTrue(printed().contains("Omar Belkacem"))
    }
}
