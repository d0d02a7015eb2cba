package com.sytetro.clinic.common.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.launch

@Composable
fun DebugHoldGate(
    onUnlocked: () -> Unit,
    content: @Composable (holdModifier: Modifier, holdProgress: Float) -> Unit,
) {
    val progress = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val unlock by rememberUpdatedState(onUnlocked)
    val holdModifier = Modifier.pointerInput(Unit) {
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val hold = scope.launch { progress.animateTo(1f, tween(3000, easing = LinearEasing)) }
            var event = awaitPointerEvent(PointerEventPass.Initial)
            while (event.changes.any { it.pressed }) event = awaitPointerEvent(PointerEventPass.Initial)
            // A completed hold unlocks on release, and that release must not also click the button.
            if (hold.isCompleted) {
                event.changes.forEach { it.consume() }
                unlock()
            }
            hold.cancel()
            scope.launch { progress.snapTo(0f) }
        }
    }
    content(holdModifier, progress.value)
}

@Composable
fun DebugHoldProgress(progress: Float) {
    if (progress > 0f) {
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
