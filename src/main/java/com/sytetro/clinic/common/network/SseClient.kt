package com.sytetro.clinic.common.network

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.util.concurrent.TimeUnit

/** The server's live message stream (server-sent events). */
object SseClient {
    /** Suspends while the stream is open, calling onEvent for each event; returns when it closes. */
    suspend fun listenMessages(onEvent: () -> Unit) {
        val client = ApiClient.http.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build()
        val request = Request.Builder().url(ApiClient.baseUrl + "messages/stream").build()
        callbackFlow {
            val source = EventSources.createFactory(client).newEventSource(request, object : EventSourceListener() {
                override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                    trySend(Unit)
                }

                override fun onClosed(eventSource: EventSource) {
                    channel.close()
                }

                override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                    channel.close()
                }
            })
            awaitClose { source.cancel() }
        }.collect { onEvent() }
    }
}
