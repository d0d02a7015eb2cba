/*
 * Covers the doctor's messaging: the conversation list, opening and replying in a thread, starting
 * a chat from a patient search, archiving, and a patient message pushed while the thread is open.
 * Each send is checked twice, by its bubble on screen and by the last message ClinicRepository
 * fetches for that thread.
 */
package com.sytetro.clinic.doctor

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.google.gson.JsonParser
import com.sytetro.clinic.common.repository.ClinicRepository
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test

class MessagesTest : ClinicUiTest() {
    private fun openInbox() {
        login()
        waitFor("Amina Benali")
        click("Messages")
        waitFor("Thank you. I uploaded the X-ray as well.")
    }

    /** Types and sends, then waits for the bubble (the text outside the message field). */
    private fun send(body: String, to: Long) {
        type("Write a message", body)
        click("Send")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(body) and !hasSetTextAction(), true).fetchSemanticsNodes().isNotEmpty()
        }
        // to is the other person's user id; 2 and 5 are the ids the tests expect for Amina Benali
        // and Omar Belkacem.
        assertEquals(body, runBlocking { ClinicRepository().messageThread(to) }.messages.last().body)
    }

    @Test
    fun listOpenAndSend() {
        openInbox()
        click("Amina Benali")
        waitFor("Yes, please bring them, and come 10 minutes early.")
        send("See you tomorrow at 9.", 2)
    }

    @Test
    fun newChatOpensThreadWithPatient() {
        openInbox()
        click("New chat")
        type("Patient name", "Omar")
        click("Search")
        waitFor("omar@clinic.test")
        click("Omar Belkacem")
        // When the result's email disappears, the picker has closed and the thread is open.
        waitGone("omar@clinic.test")
        send("Please confirm your visit.", 5)
    }

    @Test
    fun archiveRemovesConversation() {
        openInbox()
        click("Amina Benali")
        click("Archive")
        // Amina's is expected to be the only conversation, so archiving it empties the list.
        waitFor("No conversations yet")
    }

    @Test
    fun patientMessageArrivesLive() {
        openInbox()
        // idleFor runs view-model work posted with a delay, and the real-time sleep lets the
        // event-stream connection reach the server, which pushes a new message only to streams
        // already connected.
        idleFor(5)
        Thread.sleep(1000)
        click("Amina Benali")
        waitFor("Yes, please bring them, and come 10 minutes early.")
        val http = OkHttpClient()
        fun post(path: String, json: String, token: String = "") = http.newCall(
            Request.Builder().url(server.server.baseUrl + path).header("Authorization", "Bearer $token")
                .post(json.toRequestBody("application/json".toMediaType())).build()
        ).execute().body!!.string()
        // Logs in as the patient directly over HTTP; the empty bearer token does no harm because
        // the login route needs none.
        val token = JsonParser.parseString(post("auth/login", """{"email":"amina@clinic.test","password":"patient123"}"""))
            .asJsonObject["access_token"].asString
        // receiver_id 1 is the doctor the test logged in as; the message can only reach the screen
        // through the open stream, since nothing is touched afterwards.
        post("messages", """{"receiver_id":1,"body":"I am on my way."}""", token)
        waitFor("I am on my way.")
    }
}
