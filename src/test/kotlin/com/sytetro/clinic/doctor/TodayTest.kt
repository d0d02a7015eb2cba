/*
 * Walks one of today's appointments through every status button and cancels another, checking each
 * card's status label on screen and then the statuses the server returns.
 */
package com.sytetro.clinic.doctor

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.sytetro.clinic.common.repository.ClinicRepository
import com.sytetro.clinic.common.util.ClinicDates
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class TodayTest : ClinicUiTest() {
    /**
     * Matches nodes inside a slot's card: any node with an ancestor that has the slot's time text
     * as a direct child.
     */
    private fun card(time: String) = hasAnyAncestor(hasAnyChild(hasText(time)))

    /** Presses the button on the card of that slot, then waits for the card's new status label. */
    private fun act(time: String, button: String, label: String) {
        val m = card(time) and hasText(button) and hasClickAction()
        scrollTo(m)
        // onNode needs exactly one match, so the card must show a single such button.
        compose.onNode(m).performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodes(card(time) and hasText(label), true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun statusActionsChangeTheCardsAndTheServer() {
        login()
        waitFor("Nadia Cherif")
        // Each step needs the status the previous one set, from pending through confirmed, arrived
        // and in consultation to completed.
        act("08:40 - 09:00", "Confirm", "Confirmed")
        act("08:40 - 09:00", "Check in", "Arrived")
        act("08:40 - 09:00", "Start consultation", "In consultation")
        act("08:40 - 09:00", "Complete", "Completed")
        act("09:20 - 09:40", "Cancel", "Cancelled")
        val today = ClinicDates.today()
        val held = runBlocking { ClinicRepository().myAppointments(today, today) }.appointments.associate { it.id to it.status }
        // 6 and 7 are the ids expected for the 08:40 and 09:20 appointments.
        assertEquals("completed", held[6])
        assertEquals("cancelled", held[7])
    }
}
