// Stand-in for the VolcEngine RTC SDK (com.ss.bytertc.engine), a service with a device behind it that
// no registry serves. It keeps the state that the calls name (the one engine, its rooms, capture,
// mute, paused audio) and lets a caller (the start, a test) play the remote side of a joined room
// through the handlers that the app set.
package com.ss.bytertc.engine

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
import java.nio.ByteBuffer

class UserInfo(val uid: String, val extraInfo: String)

class RTCRoomConfig(
  val profile: ChannelProfile,
  val extraInfo: String,
  val isAutoPublish: Boolean,
  val isAutoSubscribeVideo: Boolean,
  val isAutoSubscribeAudio: Boolean,
  val isPublishVideo: Boolean
)

class RTCEngine private constructor(val config: EngineConfig, private val handler: IRTCEngineEventHandler) {
  val rooms = mutableMapOf<String, RTCRoom>()
  var audioScenario: AudioScenarioType? = null
    private set
  var audioProfile: AudioProfileType? = null
    private set
  var audioRoute: AudioRoute? = null
    private set
  var defaultAudioRoute: AudioRoute? = null
    private set
  var audioPropertiesConfig: AudioPropertiesConfig? = null
    private set
  var capturing = false
    private set
  var captureMuted = false
    private set

  fun setAudioScenario(scenario: AudioScenarioType) = ok { audioScenario = scenario }
  fun setAudioProfile(profile: AudioProfileType) = ok { audioProfile = profile }
  fun setAudioRoute(route: AudioRoute) = ok { audioRoute = route }
  fun setDefaultAudioRoute(route: AudioRoute) = ok { defaultAudioRoute = route }
  fun enableAudioPropertiesReport(config: AudioPropertiesConfig) = ok { audioPropertiesConfig = config }
  fun startAudioCapture() = ok { capturing = true }
  fun stopAudioCapture() = ok { capturing = false }
  fun muteAudioCapture(muted: Boolean) = ok { captureMuted = muted }

  fun createRTCRoom(roomId: String): RTCRoom? =
    if (roomId.isEmpty()) null else RTCRoom(this, roomId).also { rooms[roomId] = it }

  // The remote side: reports reach the app only while it has turned them on.
  fun reportLocalAudio(vararg infos: LocalAudioPropertiesInfo) {
    // Reports go out only when a caller invokes these methods, once per call, whereas the real SDK
    // reports on its own at every interval once reporting is enabled.
    if (reporting()) handler.onLocalAudioPropertiesReport(infos)
  }

  fun reportRemoteAudio(totalRemoteVolume: Int, vararg infos: RemoteAudioPropertiesInfo) {
    if (reporting()) handler.onRemoteAudioPropertiesReport(infos, totalRemoteVolume)
  }

  fun reportError(code: Int) = handler.onError(code)

  private fun reporting() = (audioPropertiesConfig?.interval ?: 0) > 0

  companion object {
    /** The one engine, from its creation until destroyRTCEngine. */
    var current: RTCEngine? = null
      private set

    /**
     * Returns a fixed string here, where the real SDK returns its version.
     */
    fun getSDKVersion(): String? = "VolcEngine RTC stand-in"

    fun createRTCEngine(config: EngineConfig, handler: IRTCEngineEventHandler): RTCEngine? =
      if (config.appID.isNullOrEmpty()) null else RTCEngine(config, handler).also { current = it }

    fun destroyRTCEngine() {
      // Only clears current, leaving rooms in the map with their state untouched, while the real
      // call releases the engine.
      current = null
    }
  }
}

class RTCRoom internal constructor(val engine: RTCEngine, val roomId: String) {
  private var handler: IRTCRoomEventHandler? = null
  var joined = false
    private set
  var remoteAudioPaused = false
    private set
  var destroyed = false
    private set

  fun setRTCRoomEventHandler(handler: IRTCRoomEventHandler) = ok { this.handler = handler }

  /** Fails at once for an empty user id; otherwise the token decides the state that is reported. */
  fun joinRoom(token: String, userInfo: UserInfo, isUserVisible: Boolean, config: RTCRoomConfig): Int {
    if (userInfo.uid.isEmpty()) return -1
    joined = token.isNotEmpty()
    handler?.onRoomStateChanged(
      roomId,
      userInfo.uid,
      if (joined) 0 else INVALID_TOKEN,
      if (joined) "{}" else "invalid token"
    )
    return 0
  }

  fun pauseAllSubscribedStreamAudio() = ok { remoteAudioPaused = true }
  fun resumeAllSubscribedStreamAudio() = ok { remoteAudioPaused = false }
  fun leaveRoom() = ok { joined = false }

  fun destroy() {
    joined = false
    destroyed = true
    engine.rooms.remove(roomId)
  }

  // The remote side of a joined room.
  fun receiveBinaryMessage(uid: String, message: ByteArray) =
    remote { it.onRoomBinaryMessageReceived(uid, ByteBuffer.wrap(message)) }

  fun remotePublishAudio(uid: String, streamId: String, published: Boolean) =
    remote { it.onUserPublishStreamAudio(streamId, StreamInfo(uid), published) }

  fun remoteLeave(uid: String, reason: Int) = remote { it.onUserLeave(uid, reason) }

  private fun remote(event: (IRTCRoomEventHandler) -> Unit) {
    check(joined) { "room $roomId is not joined" }
    handler?.let(event)
  }

  companion object {
    const val INVALID_TOKEN = -1000
  }
}

private inline fun ok(change: () -> Unit): Int {
  change()
  return 0
}
