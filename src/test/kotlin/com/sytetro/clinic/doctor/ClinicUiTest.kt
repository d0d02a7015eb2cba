/*
 * Runs each test against a fresh Application, a clinic server started by ClinicServerRule and a
 * launched MainActivity, in that rule order. The order puts the view model factory reset and the
 * server address in place before the activity is created. Tests drive the screens through helpers
 * that find nodes by visible text, content description or field label, scroll them into view, act
 * on them, and wait up to ten seconds for the texts they expect. Gestures move the Compose main
 * clock, while idleFor moves the Robolectric main looper.
 */
package com.sytetro.clinic.doctor

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel
import com.sytetro.clinic.stubs.ClinicServerRule
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MainActivity against the server replacement, driven by visible texts and field labels. */
@RunWith(RobolectricTestRunner::class)
abstract class ClinicUiTest {
    /** Robolectric makes an Application per test, but the view model factory keeps the first: drop it. */
    @get:Rule(order = 0) val freshApplication = object : ExternalResource() {
        // Setting the private static field to null makes the next factory lookup build a new
        // instance around the current test's Application; reflection is needed because the field
        // is not public.
        override fun before() = AndroidViewModelFactory::class.java.getDeclaredField("_instance").run {
            isAccessible = true
            set(null, null)
        }
    }
    @get:Rule(order = 1) val server = ClinicServerRule()
    /**
     * This is the innermost rule, so MainActivity launches only after the server rule has set
     * ApiClient.baseUrl.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The provider is built on the activity's ViewModelStore, so each read returns the instance
     * already stored there instead of creating a new one.
     */
    val vm get() = ViewModelProvider(compose.activity)[DoctorViewModel::class.java]

    /**
     * The unmerged tree is searched so that texts nested inside merged nodes, such as button
     * labels, still count; the match is exact unless substring is set.
     */
    fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil throws when the ten seconds run out, so a missing text fails the test with a
     * timeout.
     */
    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) { shows(text, substring) }

    fun waitGone(text: String) = compose.waitUntil(10_000) { !shows(text) }

    /** Scrolls the first scrollable list that holds the node to it, when there is one. */
    fun scrollTo(matcher: SemanticsMatcher) {
        // Each list is fetched again by index for each attempt because scrolling one can recompose
        // the tree; a list that cannot reach the node throws, and runCatching skips it.
        compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach { i ->
            runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(matcher) }
        }
    }

    fun click(text: String) {
        // Content descriptions cover icon buttons that have no text; onFirst takes the first match
        // in tree order when several controls share a label.
        val matcher = (hasText(text) or hasContentDescription(text)) and hasClickAction()
        scrollTo(matcher)
        compose.onAllNodes(matcher).onFirst().performClick()
        compose.waitForIdle()
    }

    fun type(label: String, value: String) {
        // hasText also matches a field's label, so fields are found by label; type("Password",
        // "doctor123") replaces the whole content of the field labelled Password.
        val matcher = hasSetTextAction() and hasText(label)
        scrollTo(matcher)
        compose.onAllNodes(matcher).onFirst().performTextReplacement(value)
    }

    /** Presses the text's control for a few seconds, then lets go. */
    fun hold(text: String) {
        val node = compose.onNode(hasText(text) and hasClickAction())
        node.performTouchInput { down(center) }
        // Between press and release, 3500 ms of main-clock time pass, so the gesture counts as a
        // long press and not a tap.
        compose.mainClock.advanceTimeBy(3500)
        node.performTouchInput { up() }
    }

    /**
     * The defaults are the doctor account the tests expect in the seed data.
     */
    fun login(email: String = "doctor@clinic.test", password: String = "doctor123") {
        type("Email or phone", email)
        type("Password", password)
        click("Log in")
    }

    /** Moves the main looper's clock, for work the view model posts with a delay. */
    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}
