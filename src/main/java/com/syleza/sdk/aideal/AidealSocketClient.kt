/*
 * Keeps one process-wide Socket.IO connection and a scroll-event buffer in a companion object, so
 * every caller shares the same socket and batching state. connect creates the socket on first use,
 * registers listeners and connects; when the socket connects, an "init" emit's acknowledgement
 * stores three server-issued ids in preferences. fetchConfigAndCampaign downloads two JSON
 * documents concurrently and either stores both or removes both. recordScroll throttles and
 * buffers scroll events, and sendPendingEvents flushes them either at once or from a delayed job.
 * The emitting methods send nothing until connect has created the socket.
 */
package com.syleza.sdk.aideal

import android.content.Context
import android.util.Log
import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.socketio.client.Ack
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.syleza.sdk.Utility
import com.syleza.sdk.network.HttpRequest
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class AidealSocketClient {
    companion object AidealActions {

        /**
         * Delayed flush of the current batch; cancelled by each new recorded scroll and by
         * disconnect, so at most one scheduled flush is pending.
         */
        private var flushJob: Job? = null
        private var pendingEvents: JSONArray = JSONArray()
        /**
         * Timestamp of the first event in the open batch; 0 means no batch is open, and
         * sendPendingEvents resets it to 0.
         */
        private var windowStart: Long = 0L
        /**
         * Timestamp of the last accepted scroll, used for both the 50ms throttle and the 500ms
         * delta window.
         */
        private var lastEventTime: Long = 0L
        private var lastScrollPosition: Int = 0

        private class ConnectListener(private val initData: JSONObject?, private val context: Context) :
            Emitter.Listener {
            override fun call(vararg args: Any) {
                val data = if (args.isNotEmpty()) args[0].toString() else "NOTHING"
                Log.d("AIDConnectivity", "connect $data")
                // The ack runs when the server answers init and expects its first argument to be a
                // JSONObject with string fields uuid, usid and sid; a missing field or another
                // type makes the cast throw.
                socket!!.emit("init", initData, object: Ack{
                    override fun call(vararg args: Any?) {
                        val obj: JSONObject = args[0] as JSONObject
                        val uuid = obj.get("uuid") as String
                        Log.d("AIDConnectivity / UUID ", uuid)
                        val usid = obj.get("usid") as String
                        Log.d("AIDConnectivity / USID", usid)
                        val sid = obj.get("sid") as String
                        Log.d("AIDConnectivity / SID", sid)
                        Utility.setStringPreference("AIDUUID", uuid, context)
                        Utility.setStringPreference("AIDUSID", usid, context)
                        Utility.setStringPreference("AIDSID", sid, context)
                    }
                })
            }
        }

        private class ConnectErrorListener(private val context: Context) : Emitter.Listener {
            override fun call(vararg args: Any) {
                val data = if (args.isNotEmpty()) args[0].toString() else "NOTHING"
                Log.d("AIDConnectivity", "connect_error $data")
                // A failed connect and a disconnect both refresh the session end time.
                SessionManager.refreshSessionEndTime(context)
            }
        }

        private class ReconnectListener(private val initData: JSONObject?) : Emitter.Listener {
            override fun call(vararg args: Any) {
                val data = if (args.isNotEmpty()) args[0].toString() else "NOTHING"
                Log.d("AIDConnectivity", "reconnect $data")
                // Reconnect sends init again without an ack, so the stored ids are not updated on
                // this path.
                socket!!.emit("init", initData)
            }
        }

        private class DisconnectListener(private val context: Context) : Emitter.Listener {
            override fun call(vararg args: Any) {
                SessionManager.refreshSessionEndTime(context)
            }
        }

        private class ReceiveCampaignListener(private val callback: CampaignCallback) :
            Emitter.Listener {
            override fun call(vararg args: Any) {
                Log.d("AIDConnectivity", "ReceiveCampaign")
                // The first event argument must be a JSONObject; it is handed straight to the
                // caller's callback.
                val obj: JSONObject = args[0] as JSONObject
                callback.onResult(obj)
            }
        }

        private var socket: Socket? = null

        fun connect(context: Context, initData: JSONObject?, onReceiveCallback: CampaignCallback) {
            // The socket is built only once; later calls reuse it, including its URL, which ends
            // with the AIDApiKey preference read at creation time.
            if(socket == null){
                IO.setDefaultHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                val options = IO.Options()
                options.transports = arrayOf("websocket", "polling")
                options.multiplex = false
                socket = IO.socket("https://visitor-fleet.service.example/${Utility.getPreference(context, "AIDApiKey")}", options)

            }
            // Listeners are attached on every call; disconnect removes them all with off(), so a
            // connect after a disconnect starts from a fresh set.
            socket!!
                .on("connect", ConnectListener(initData, context))
                .on("connect_error", ConnectErrorListener(context))
                .on("reconnect", ReconnectListener(initData))
                .on("disconnect", DisconnectListener(context))
            socket!!.on("ReceiveCampaign", ReceiveCampaignListener(onReceiveCallback))
            socket!!.connect()
        }

        /**
         * Cancels the pending flush and detaches the socket, but keeps the reference, so the next
         * connect reuses the same socket object.
         */
        fun disconnect() {
            flushJob?.cancel()
            socket?.disconnect()
            socket?.off()
        }

        fun fetchConfigAndCampaign(context: Context, apiKey: String) {
            val configBaseURL = "https://f1.service.example/api/v1/"
            val campaignBaseUrl = "https://f1.service.example/api/v1/"
            val configUrl = "$configBaseURL$apiKey/config.json"
            val campaignUrl = "$campaignBaseUrl$apiKey/campaign.json"

            // Both requests are started before either is awaited, so they run concurrently; the
            // two preference keys are written together only when both succeed, otherwise both are
            // cleared.
            GlobalScope.launch {
                val configDeferred = async { fetchFromServer(configUrl) }
                val campaignDeferred = async { fetchFromServer(campaignUrl) }

                val config = configDeferred.await()
                val campaign = campaignDeferred.await()

                if (config != null && campaign != null) {
                    storeConfigAndCampaign(context, campaign, config)
                } else {
                    removeStoredValues(context)
                }
            }
        }

        private suspend fun fetchFromServer(url: String): String? {
            // Runs the request on the IO dispatcher and resumes with the body on success, or with
            // null on an error response or an exception, resuming once on each path.
            return suspendCoroutine { continuation ->
                val request = HttpRequest.get(url)
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val response = request.execute()
                        val body = response.body
                        if (!response.isError) {
                            continuation.resume(body)
                        } else {
                            continuation.resume(null)
                        }
                    } catch (e: Exception) {
                        continuation.resume(null)
                        Log.e("AIDConnectivity", "fetchFromServer -> exception: ", e)
                    }
                }
            }

        }

        private fun storeConfigAndCampaign(context: Context, fetchedCampaign: String, fetchedConfig: String) {
            Utility.setStringPreference("AIDCampaign", fetchedCampaign, context)
            Utility.setStringPreference("AIDConfig", fetchedConfig, context)
        }

        // Batches scroll events and sends them at most once per 3 second window
        @Synchronized
        fun recordScroll(timestamp: Long, behaviorCode: Int, subCode: Int, currentPosition: Int) {
            // 50ms throttle
            if (timestamp - lastEventTime < 50) return
            // The delta is measured only against a previous accepted event less than 500ms
            // earlier. Example: last event at 1000 at position 200; an event at 1300 at position
            // 260 gives a delta of 60, while an event at 1700 would give 0.
            val deltaScroll = if (timestamp - lastEventTime < 500) {
                currentPosition - lastScrollPosition
            } else {
                0
            }
            lastEventTime = timestamp
            lastScrollPosition = currentPosition

            // Each event is an eight-element array: timestamp, a scroll marker object,
            // behaviorCode, subCode, 0, current position, 0 and delta.
            val event = JSONArray().apply {
                put(timestamp) //timestamp
                put(JSONObject("{\"scroll\": true}"))
                put(behaviorCode)
                put(subCode)
                put(0)
                put(currentPosition)
                put(0)
                put(deltaScroll)
            }
            // The event is stored as its JSON string, so the batch is an array of strings.
            pendingEvents.put(event.toString())
            flushJob?.cancel()
            if (windowStart == 0L) windowStart = timestamp
            // Example: the first event at 10000 opens the window; an event at 11200 schedules a
            // flush in 1800ms, and an event at 13000 flushes immediately.
            if (timestamp - windowStart >= 3000) {
                sendPendingEvents()
            } else {
                val remaining = windowStart + 3000 - timestamp
                // Each reschedule targets the same window end, windowStart + 3000, so a steady
                // stream of scrolls still flushes once per window.
                flushJob = GlobalScope.launch {
                    delay(remaining)
                    sendPendingEvents()
                }
            }
        }

        @Synchronized
        private fun sendPendingEvents() {
            // If the socket is null, nothing is emitted, yet the buffer is still reset, so that
            // batch is dropped.
            socket?.emit("user_behavior", pendingEvents)
            windowStart = 0L
            pendingEvents = JSONArray()
        }

        fun sendSavedCampaign(context: Context) {
            // The stored campaign attribute string is parsed into a JSONObject before it is
            // emitted.
            val savedCampaign = Utility.getStringPreference(context, "AIDCampaignAttribute", "")
            socket?.emit("save_campaign", JSONObject(savedCampaign))
        }

        fun sendConversion(conversionData: JSONObject) {
            socket?.emit("conversion", conversionData)
        }

        private fun removeStoredValues(context: Context) {
            Utility.removePreference(context, "AIDConfig")
            Utility.removePreference(context, "AIDCampaign")
        }
    }
}
