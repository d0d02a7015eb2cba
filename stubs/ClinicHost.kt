// Stands in for the device and the person at it: Robolectric hosts MainActivity against the
// clinic server replacement (ClinicServer) and carries out the commands given on the command line.
package com.sytetro.clinic.stubs

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.espresso.Espresso
import com.sytetro.clinic.common.network.ApiClient
import com.sytetro.clinic.doctor.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Starts the server replacement on a free port and points the app's server setting at it. */
class ClinicServerRule(private val seed: String = "stubs/seed.json") : ExternalResource() {
    lateinit var server: ClinicServer

    override fun before() {
        server = ClinicServer(File(seed))
        server.start(0)
        ApiClient.baseUrl = server.baseUrl
    }

    override fun after() = server.stop()
}

/**
 * Commands: show | click:TEXT | type:LABEL=VALUE | hold:TEXT | wait:TEXT | back; option --seed FILE.
 */
fun main(args: Array<String>) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    // Robolectric loads the test class anew in its sandbox, so the commands travel as properties.
    val i = args.indexOf("--seed")
    if (i >= 0) System.setProperty("clinic.seed", args[i + 1])
    System.setProperty("clinic.commands", args.filterIndexed { n, _ -> i < 0 || (n != i && n != i + 1) }.joinToString("\n"))
    val result = JUnitCore.runClasses(ClinicHostRun::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class ClinicHostRun {
    @get:Rule(order = 0) val server = ClinicServerRule(System.getProperty("clinic.seed", "stubs/seed.json"))
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        for (command in System.getProperty("clinic.commands").split("\n")) {
            val (verb, arg) = command.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            println("> $command")
            when (verb) {
                "show" -> compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
                    .forEach { printTexts(it) }
                "click" -> find((hasText(arg) or hasContentDescription(arg)) and hasClickAction()).performClick()
                "type" -> arg.split("=", limit = 2).let { (label, value) ->
                    find(hasSetTextAction() and hasText(label)).performTextReplacement(value)
                }
                "hold" -> {
                    compose.onNode(hasText(arg)).performTouchInput { down(center) }
                    compose.mainClock.advanceTimeBy(4000)
                    compose.onNode(hasText(arg)).performTouchInput { up() }
                }
                // The app's main clock runs while the host waits, as it does on a device.
                "wait" -> compose.waitUntil(15_000) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    printStartedActivities()
                    compose.onAllNodes(hasText(arg), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
                }
                "back" -> Espresso.pressBack()
                else -> error("unknown command $command")
            }
            compose.waitForIdle()
            printStartedActivities()
        }
    }

    /** The first match, in an open dialog first, brought into view by the list that holds it. */
    private fun find(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        val inDialog = matcher and hasAnyAncestor(isDialog())
        val target = if (compose.onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty()) inDialog else matcher
        // A shown node is only brought fully into view by its own lists; one not yet composed is searched for.
        val lists = if (compose.onAllNodes(target).fetchSemanticsNodes().isEmpty()) hasScrollToNodeAction()
            else hasScrollToNodeAction() and hasAnyDescendant(target)
        compose.onAllNodes(lists).fetchSemanticsNodes().indices.forEach { i ->
            runCatching { compose.onAllNodes(lists)[i].performScrollToNode(target) }
        }
        return compose.onAllNodes(target).onFirst()
    }

    /** Prints each activity the app started (a maps or PDF viewer on a device). */
    private fun printStartedActivities() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: return
            println("  started activity: ${intent.action} ${intent.data ?: ""} ${intent.type ?: ""}".trimEnd())
        }
    }

    private fun printTexts(node: SemanticsNode) {
        val config = node.config
        val texts = listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        texts.filter { it.isNotBlank() }.forEach { println("  $it") }
        node.children.forEach { printTexts(it) }
    }
}
