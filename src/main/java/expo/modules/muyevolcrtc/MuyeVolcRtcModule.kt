/*
 * Bridges a VolcEngine RTC voice session to JavaScript as an Expo module. join builds the engine
 * and room on the main queue, the two handler objects turn SDK callbacks into module events, and
 * leaveInternal tears everything down. Binary room and user messages are parsed as tagged frames
 * and sent on to the agent-state or subtitle handlers. SDK callbacks write the volume fields, and
 * main-queue functions reset them, so they and the remoteAudioPaused flag are marked volatile.
 * beginBargeIn pauses remote audio and sets the flag, and resumeRemoteAudio, some agent states or
 * leave clear it.
 */
package expo.modules.muyevolcrtc

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.ss.bytertc.engine.RTCEngine
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.AudioPropertiesConfig
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.EngineConfig
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo
import com.ss.bytertc.engine.data.StreamInfo
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.type.AudioProfileType
import com.ss.bytertc.engine.type.AudioScenarioType
import com.ss.bytertc.engine.type.ChannelProfile
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max

class MuyeVolcRtcModule : Module() {
  private var engine: RTCEngine? = null
  private var room: RTCRoom? = null
  @Volatile private var localVolume = 0
  @Volatile private var remoteVolume = 0
  @Volatile private var localVad = 0
  /**
   * True only between a successful beginBargeIn and the next resume or leave.
   * resumeRemoteAudioInternal checks it, so a resume does nothing when nothing was paused.
   */
  @Volatile private var remoteAudioPaused = false

  private val engineHandler = object : IRTCEngineEventHandler() {
    override fun onError(err: Int) {
      sendEvent("onRtcError", mapOf("code" to err, "message" to "RTC engine error $err"))
    }

    override fun onLocalAudioPropertiesReport(audioPropertiesInfos: Array<out LocalAudioPropertiesInfo>) {
      // Takes the loudest entry across all local streams. A null audioPropertiesInfo counts as 0,
      // and an empty array yields 0. For example, volumes [12, 40] give 40.
      localVolume = audioPropertiesInfos.maxOfOrNull { it.audioPropertiesInfo?.linearVolume ?: 0 } ?: 0
      localVad = audioPropertiesInfos.maxOfOrNull { it.audioPropertiesInfo?.vad ?: 0 } ?: 0
      emitAudioActivity()
    }

    override fun onRemoteAudioPropertiesReport(
      audioPropertiesInfos: Array<out RemoteAudioPropertiesInfo>,
      totalRemoteVolume: Int
    ) {
      val perUserVolume = audioPropertiesInfos.maxOfOrNull { it.audioPropertiesInfo?.linearVolume ?: 0 } ?: 0
      // Reports whichever is larger: the SDK's total or the loudest single user. For example, a
      // total of 30 with users [50, 10] reports 50.
      remoteVolume = max(totalRemoteVolume, perUserVolume)
      emitAudioActivity()
    }
  }

  private val roomHandler = object : IRTCRoomEventHandler() {
    override fun onRoomStateChanged(roomId: String, uid: String, joinState: Int, extraInfo: String) {
      // Only joinState 0 counts as joined. Any other value is forwarded as an error carrying the
      // raw code and extraInfo.
      if (joinState == 0) {
        sendEvent("onRoomState", mapOf("state" to "joined", "roomId" to roomId, "userId" to uid))
      } else {
        sendEvent("onRoomState", mapOf("state" to "error", "code" to joinState, "detail" to extraInfo))
      }
    }

    override fun onUserPublishStreamAudio(stream: String, streamInfo: StreamInfo, published: Boolean) {
      sendEvent(
        "onRemoteAudio",
        mapOf("userId" to streamInfo.userId, "streamId" to stream, "published" to published)
      )
    }

    override fun onUserLeave(userId: String, reason: Int) {
      sendEvent("onRoomState", mapOf("state" to "remote-left", "userId" to userId, "reason" to reason))
    }

    // All four binary-message overloads share one parser, whether room-wide or user-directed and
    // with or without msgId. The msgId is discarded.
    override fun onRoomBinaryMessageReceived(uid: String, message: ByteBuffer) {
      handleBinaryMessage(message, uid)
    }

    override fun onRoomBinaryMessageReceived(msgId: Long, uid: String, message: ByteBuffer) {
      handleBinaryMessage(message, uid)
    }

    override fun onUserBinaryMessageReceived(uid: String, message: ByteBuffer) {
      handleBinaryMessage(message, uid)
    }

    override fun onUserBinaryMessageReceived(msgId: Long, uid: String, message: ByteBuffer) {
      handleBinaryMessage(message, uid)
    }
  }

  override fun definition() = ModuleDefinition {
    Name("MuyeVolcRtc")
    Events(
      "onRoomState",
      "onAgentState",
      "onRtcSubtitle",
      "onAudioActivity",
      "onRemoteAudio",
      "onRtcError"
    )

    Function("isAvailable") {
      true
    }

    Function("sdkVersion") {
      RTCEngine.getSDKVersion() ?: "unknown"
    }

    // Always tears down any earlier session first, so only one engine and room are held at a time.
    // It then checks permissions, creates and configures the engine, starts capture, creates the
    // room and joins.
    AsyncFunction("join") { appId: String, roomId: String, userId: String, token: String ->
      leaveInternal()

      val context = appContext.reactContext ?: throw IllegalStateException("React context is not ready")
      ensureRtcPermissions(context)

      val engineConfig = EngineConfig().apply {
        this.context = context.applicationContext
        this.appID = appId
      }
      val nextEngine = RTCEngine.createRTCEngine(engineConfig, engineHandler)
        ?: throw IllegalStateException("VolcEngine RTC engine creation failed")
      // Stored before the later steps, so if room creation or joining throws, the engine stays
      // reachable for the next leaveInternal.
      engine = nextEngine

      // Audio settings are applied before startAudioCapture. The speakerphone route is set both as
      // the default and as the current route.
      nextEngine.setAudioScenario(AudioScenarioType.AICLIENT)
      nextEngine.setAudioProfile(AudioProfileType.AUDIO_PROFILE_STANDARD)
      nextEngine.setDefaultAudioRoute(AudioRoute.AUDIO_ROUTE_SPEAKERPHONE)
      nextEngine.setAudioRoute(AudioRoute.AUDIO_ROUTE_SPEAKERPHONE)
      // A report interval of 200 ms drives onLocalAudioPropertiesReport and
      // onRemoteAudioPropertiesReport above.
      nextEngine.enableAudioPropertiesReport(AudioPropertiesConfig(200, false, true))
      nextEngine.startAudioCapture()

      val nextRoom = nextEngine.createRTCRoom(roomId)
        ?: throw IllegalStateException("VolcEngine RTC room creation failed")
      room = nextRoom
      nextRoom.setRTCRoomEventHandler(roomHandler)

      val roomConfig = RTCRoomConfig(
        ChannelProfile.CHANNEL_PROFILE_CHAT_ROOM,
        "",
        true,
        false,
        true,
        false
      )
      // A nonzero return rejects the join. The session is torn down before throwing, so no
      // half-built engine or room is left behind.
      val code = nextRoom.joinRoom(token, UserInfo(userId, ""), true, roomConfig)
      if (code != 0) {
        leaveInternal()
        throw IllegalStateException("VolcEngine RTC joinRoom failed: $code")
      }

      mapOf("started" to true)
    }.runOnQueue(Queues.MAIN)

    // Fails if join has not created an engine. A nonzero SDK return becomes a rejected promise
    // carrying the code.
    AsyncFunction("setMuted") { muted: Boolean ->
      val currentEngine = engine ?: throw IllegalStateException("RTC is not connected")
      val code = currentEngine.muteAudioCapture(muted)
      if (code != 0) {
        throw IllegalStateException("RTC muteAudioCapture failed: $code")
      }

      mapOf("muted" to muted)
    }.runOnQueue(Queues.MAIN)

    // Lets the user talk over remote audio by unmuting capture and pausing all subscribed remote
    // audio. The flag is set only after both calls succeed, so if either fails it stays false and
    // later resumes do nothing.
    AsyncFunction("beginBargeIn") {
      val currentEngine = engine ?: throw IllegalStateException("RTC is not connected")
      val currentRoom = room ?: throw IllegalStateException("RTC room is not connected")

      val captureCode = currentEngine.muteAudioCapture(false)
      if (captureCode != 0) {
        throw IllegalStateException("RTC muteAudioCapture failed: $captureCode")
      }

      val pauseCode = currentRoom.pauseAllSubscribedStreamAudio()
      if (pauseCode != 0) {
        throw IllegalStateException("RTC pause remote audio failed: $pauseCode")
      }

      remoteAudioPaused = true
      mapOf("ok" to true)
    }.runOnQueue(Queues.MAIN)

    AsyncFunction("resumeRemoteAudio") {
      resumeRemoteAudioInternal()
      mapOf("ok" to true)
    }.runOnQueue(Queues.MAIN)

    AsyncFunction("leave") {
      leaveInternal()
      mapOf("ok" to true)
    }.runOnQueue(Queues.MAIN)

    // Releases the room and engine when the module is destroyed, even if JavaScript never called
    // leave.
    OnDestroy {
      leaveInternal()
    }
  }

  // Frame layout: 4-byte ASCII tag, 4-byte big-endian payload length, UTF-8 payload.
  private fun handleBinaryMessage(source: ByteBuffer, senderUserId: String) {
    // A read-only duplicate is read so the SDK buffer's own position is not moved. For example,
    // tag "conv", length bytes 00 00 00 05 and 5 payload bytes make 13 bytes in total, and 5
    // equals 13 − 8, so the frame passes. Frames under 8 bytes, frames whose length does not match
    // the remainder exactly, and unknown tags are dropped silently, and any exception is
    // swallowed.
    try {
      val buffer = source.asReadOnlyBuffer()
      if (buffer.remaining() < 8) return
      val bytes = ByteArray(buffer.remaining())
      buffer.get(bytes)
      val tag = String(bytes, 0, 4, Charsets.US_ASCII)
      val size = ByteBuffer.wrap(bytes, 4, 4).order(ByteOrder.BIG_ENDIAN).int
      if (size < 0 || size != bytes.size - 8) return
      val payload = String(bytes, 8, size, Charsets.UTF_8)
      when (tag) {
        "conv" -> handleConversationState(payload)
        "subv" -> handleSubtitle(payload, senderUserId)
      }
    } catch (_: Exception) {
    }
  }

  private fun handleConversationState(payload: String) {
    try {
      val root = JSONObject(payload)
      val stage = root.optJSONObject("Stage") ?: return
      val code = stage.optInt("Code", 0)
      // A missing Stage object returns early, while a missing Code defaults to 0 and maps to
      // "unknown".
      val state = when (code) {
        1 -> "listening"
        2 -> "thinking"
        3 -> "speaking"
        4 -> "interrupted"
        5 -> "finished"
        else -> "unknown"
      }
      // Codes 1, 4 and 5 undo a barge-in by resuming paused remote audio. This runs from the SDK
      // message callback rather than through a main-queue function.
      if (code == 1 || code == 4 || code == 5) {
        resumeRemoteAudioInternal()
      }
      sendEvent(
        "onAgentState",
        mapOf("state" to state, "code" to code, "description" to stage.optString("Description", ""))
      )
    } catch (_: Exception) {
    }
  }

  private fun handleSubtitle(payload: String, senderUserId: String) {
    try {
      val root = JSONObject(payload)
      // Only payloads of type "subtitle" are used. Each data item with nonempty text emits one
      // event, and an item without a userId falls back to the message sender. Missing numeric or
      // boolean fields default to 0 or false.
      if (root.optString("type", "") != "subtitle") return
      val data = root.optJSONArray("data") ?: return
      for (index in 0 until data.length()) {
        val item = data.optJSONObject(index) ?: continue
        val text = item.optString("text", "")
        if (text.isEmpty()) continue
        val userId = item.optString("userId", "").ifEmpty { senderUserId }
        sendEvent(
          "onRtcSubtitle",
          mapOf(
            "text" to text,
            "language" to item.optString("language", ""),
            "userId" to userId,
            "senderUserId" to senderUserId,
            "sequence" to item.optInt("sequence", 0),
            "definite" to item.optBoolean("definite", false),
            "paragraph" to item.optBoolean("paragraph", false),
            "roundId" to item.optInt("roundId", 0),
            "firstCharPos" to item.optInt("firstCharPos", 0),
            "lastCharPos" to item.optInt("lastCharPos", 0)
          )
        )
      }
    } catch (_: Exception) {
    }
  }

  private fun emitAudioActivity() {
    sendEvent(
      "onAudioActivity",
      mapOf("localVolume" to localVolume, "remoteVolume" to remoteVolume, "localVad" to localVad)
    )
  }

  private fun resumeRemoteAudioInternal() {
    // The flag check makes repeated calls no-ops. The flag is cleared even if the resume call
    // throws.
    if (!remoteAudioPaused) return
    try {
      room?.resumeAllSubscribedStreamAudio()
    } catch (_: Exception) {
    }
    remoteAudioPaused = false
  }

  private fun ensureRtcPermissions(context: Context) {
    if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      throw IllegalStateException("RTC_RECORD_AUDIO_PERMISSION_REQUIRED")
    }

    // BLUETOOTH_CONNECT is a runtime permission only from API level S onward, so older devices
    // skip the check. A missing permission throws a fixed code string that callers can match.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
      context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
    ) {
      throw IllegalStateException("RTC_BLUETOOTH_CONNECT_PERMISSION_REQUIRED")
    }
  }

  /**
   * Each SDK call is wrapped on its own so one failure does not stop the rest. The room is left
   * and destroyed before the engine is destroyed. destroyRTCEngine is static and is called only
   * when this module holds an engine. Volumes and the pause flag are reset so the next session
   * starts from zero, and calling this with nothing open is a no-op.
   */
  private fun leaveInternal() {
    try {
      room?.leaveRoom()
    } catch (_: Exception) {
    }
    try {
      room?.destroy()
    } catch (_: Exception) {
    }
    room = null

    try {
      engine?.stopAudioCapture()
    } catch (_: Exception) {
    }
    if (engine != null) {
      try {
        RTCEngine.destroyRTCEngine()
      } catch (_: Exception) {
      }
    }
    engine = null
    localVolume = 0
    remoteVolume = 0
    localVad = 0
    remoteAudioPaused = false
  }
}
