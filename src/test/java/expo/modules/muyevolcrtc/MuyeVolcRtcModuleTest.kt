/*
 * Tests MuyeVolcRtcModule against RTCEngine and RTCRoom, which keep their state in fields and let
 * the test play the remote side. Join must come first, since engine() and room() fail without a
 * current engine and a room named room. Frames are a 4-byte tag, a big-endian declared length and
 * the payload, and the declared length can be made wrong on purpose. Events are read back by name,
 * and each test ends by destroying the host, which clears RTCEngine.current, a static shared by
 * all tests.
 */
package expo.modules.muyevolcrtc

import android.Manifest
import com.ss.bytertc.engine.RTCEngine
import com.ss.bytertc.engine.data.AudioPropertiesInfo
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo
import com.zenmeza.muye.HostedModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class MuyeVolcRtcModuleTest {
  private val rtc = HostedModule(MuyeVolcRtcModule())
  private val app = RuntimeEnvironment.getApplication()

  @After
  fun destroy() = rtc.host.destroy()

  private fun join(token: String = "token", userId: String = "me", vararg permissions: String =
    arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)): Any? {
    // Grants RECORD_AUDIO and BLUETOOTH_CONNECT unless a test passes fewer; the app id app and the
    // room id room are fixed.
    shadowOf(app).grantPermissions(*permissions)
    return rtc.call("join", "app", "room", userId, token)
  }

  private fun engine() = RTCEngine.current!!
  private fun room() = engine().rooms.getValue("room")

  private fun frame(tag: String, payload: String, declared: Int? = null): ByteArray {
    val body = payload.toByteArray()
    return ByteBuffer.allocate(8 + body.size).put(tag.toByteArray()).putInt(declared ?: body.size).put(body).array()
  }

  private fun send(tag: String, payload: String) = room().receiveBinaryMessage("agent", frame(tag, payload))

  private fun stage(code: Int) = send("conv", """{"Stage":{"Code":$code,"Description":"d$code"}}""")

  private fun volume(linear: Int, vad: Int = 0) = AudioPropertiesInfo(linear, vad)

  private fun failure(name: String, vararg args: Any?) =
    assertThrows(IllegalStateException::class.java) { rtc.call(name, *args) }.message

  @Test
  fun isAvailableAndSdkVersion() {
    assertEquals(true, rtc.call("isAvailable"))
    // The version is whatever RTCEngine.getSDKVersion returns.
    assertEquals("VolcEngine RTC stand-in", rtc.call("sdkVersion"))
  }

  @Test
  fun joinSetsUpTheEngineAndReportsJoined() {
    assertEquals(mapOf("started" to true), join())
    assertEquals(listOf(mapOf("state" to "joined", "roomId" to "room", "userId" to "me")), rtc.events("onRoomState"))
    assertTrue(engine().capturing)
    // Join is expected to start capture, route audio to the speakerphone and ask for audio reports
    // every 200 ms.
    assertEquals(AudioRoute.AUDIO_ROUTE_SPEAKERPHONE, engine().audioRoute)
    assertEquals(200, engine().audioPropertiesConfig!!.interval)
    assertTrue(room().joined)
  }

  @Test
  fun joinWithAnEmptyTokenReportsTheErrorState() {
    join(token = "")
    // joinRoom reports INVALID_TOKEN (-1000) for an empty token, and the module sends that as the
    // error state.
    assertEquals(listOf(mapOf("state" to "error", "code" to -1000, "detail" to "invalid token")), rtc.events("onRoomState"))
  }

  @Test
  fun setMutedMutesCapture() {
    join()
    assertEquals(mapOf("muted" to true), rtc.call("setMuted", true))
    assertTrue(engine().captureMuted)
  }

  @Test
  fun bargeInUnmutesAndPausesRemoteAudioUntilResumed() {
    join()
    rtc.call("setMuted", true)
    // Barge-in unmutes capture and pauses remote audio, and resumeRemoteAudio undoes only the
    // pause.
    assertEquals(mapOf("ok" to true), rtc.call("beginBargeIn"))
    assertFalse(engine().captureMuted)
    assertTrue(room().remoteAudioPaused)
    assertEquals(mapOf("ok" to true), rtc.call("resumeRemoteAudio"))
    assertFalse(room().remoteAudioPaused)
  }

  @Test
  fun leaveAndDestroyReleaseRoomAndEngine() {
    join()
    val left = room()
    assertEquals(mapOf("ok" to true), rtc.call("leave"))
    // leave destroys the room and the engine; a second join then checks the same for host destroy.
    assertTrue(left.destroyed)
    assertNull(RTCEngine.current)
    join()
    val destroyed = room()
    rtc.host.destroy()
    assertTrue(destroyed.destroyed)
    assertNull(RTCEngine.current)
  }

  @Test
  fun convFramesReportTheAgentState() {
    join()
    stage(3)
    // Stage code 3 maps to speaking, and its Description is passed on.
    assertEquals(listOf(mapOf("state" to "speaking", "code" to 3, "description" to "d3")), rtc.events("onAgentState"))
  }

  @Test
  fun subvFramesReportSubtitles() {
    join()
    send("subv", """{"type":"subtitle","data":[{"text":"hi","userId":"bot","language":"zh","sequence":2,"definite":true}]}""")
    val subtitle = rtc.events("onRtcSubtitle").single()
    assertEquals("hi", subtitle["text"])
    assertEquals("bot", subtitle["userId"])
    // senderUserId is the uid the frame came from, agent, kept apart from the item's own userId.
    assertEquals("agent", subtitle["senderUserId"])
    assertEquals(2, subtitle["sequence"])
    assertEquals(true, subtitle["definite"])
  }

  @Test
  fun audioReportsGiveAudioActivity() {
    join()
    engine().reportLocalAudio(LocalAudioPropertiesInfo(volume(40, 1)))
    engine().reportRemoteAudio(10, RemoteAudioPropertiesInfo("agent", volume(70)))
    // Each report sends the latest local and remote values together. The first has no remote value
    // yet, so remote is 0. The second keeps local 40 and takes agent's 70 over the total of 10.
    assertEquals(
      listOf(
        mapOf("localVolume" to 40, "remoteVolume" to 0, "localVad" to 1),
        mapOf("localVolume" to 40, "remoteVolume" to 70, "localVad" to 1)
      ),
      rtc.events("onAudioActivity")
    )
  }

  @Test
  fun remotePublishAndLeaveAreReported() {
    join()
    room().remotePublishAudio("agent", "stream-1", true)
    room().remoteLeave("agent", 1)
    assertEquals(listOf(mapOf("userId" to "agent", "streamId" to "stream-1", "published" to true)), rtc.events("onRemoteAudio"))
    // remoteLeave's reason 1 comes through in the remote-left state.
    assertEquals(mapOf("state" to "remote-left", "userId" to "agent", "reason" to 1), rtc.events("onRoomState").last())
  }

  @Test
  fun engineErrorsAreReported() {
    join()
    engine().reportError(1002)
    assertEquals(listOf(mapOf("code" to 1002, "message" to "RTC engine error 1002")), rtc.events("onRtcError"))
  }

  @Test
  fun malformedFramesAreDropped() {
    join()
    val payload = """{"Stage":{"Code":1}}"""
    // In order, these are: a tag with no length, a length one past the payload, two bytes beyond
    // the declared length, a negative length, an unknown tag, and a payload that is not JSON. Each
    // must be dropped without an event.
    room().receiveBinaryMessage("agent", "conv".toByteArray())
    room().receiveBinaryMessage("agent", frame("conv", payload, declared = payload.length + 1))
    room().receiveBinaryMessage("agent", frame("conv", "$payload  ", declared = payload.length))
    room().receiveBinaryMessage("agent", frame("conv", payload, declared = -1))
    send("abcd", payload)
    send("conv", "not json")
    assertEquals(emptyList<Any>(), rtc.events("onAgentState"))
  }

  @Test
  fun agentStatesAndWhichOfThemResumeBargedInAudio() {
    join()
    val resumed = (1..6).map { code ->
      rtc.call("beginBargeIn")
      stage(code)
      // Each round pauses remote audio by barge-in and then sends a stage; true means that stage
      // resumed the audio.
      !room().remoteAudioPaused
    }
    // Of codes 1 to 6, listening, interrupted and finished resume the audio, while thinking,
    // speaking and unknown keep the pause.
    assertEquals(listOf(true, false, false, true, true, false), resumed)
    assertEquals(
      listOf("listening", "thinking", "speaking", "interrupted", "finished", "unknown"),
      rtc.events("onAgentState").map { it["state"] }
    )
  }

  @Test
  fun subtitleItemsWithoutTextAreSkippedAndWithoutUserIdFallBackToTheSender() {
    join()
    // Empty text is skipped, an empty userId falls back to the sender agent, and a type other than
    // subtitle is ignored.
    send("subv", """{"type":"subtitle","data":[{"text":""},{"text":"a"},{"text":"b","userId":""}]}""")
    send("subv", """{"type":"other","data":[{"text":"c"}]}""")
    assertEquals(
      listOf("a" to "agent", "b" to "agent"),
      rtc.events("onRtcSubtitle").map { it["text"] to it["userId"] }
    )
  }

  @Test
  fun loudestStreamAndLargerOfTotalAndPerUserRemoteVolume() {
    join()
    // Local takes the loudest stream, 60, together with its vad 1. Remote takes the larger of the
    // total 90 and user a's 30, and b's null info adds nothing. With a total of 5, remote is a's
    // 30. An empty local report gives 0 and vad 0, while remote keeps 30.
    engine().reportLocalAudio(LocalAudioPropertiesInfo(volume(20, 0)), LocalAudioPropertiesInfo(volume(60, 1)))
    engine().reportRemoteAudio(90, RemoteAudioPropertiesInfo("a", volume(30)), RemoteAudioPropertiesInfo("b", null))
    engine().reportRemoteAudio(5, RemoteAudioPropertiesInfo("a", volume(30)))
    engine().reportLocalAudio()
    assertEquals(
      listOf(Triple(60, 0, 1), Triple(60, 90, 1), Triple(60, 30, 1), Triple(0, 30, 0)),
      rtc.events("onAudioActivity").map { Triple(it["localVolume"], it["remoteVolume"], it["localVad"]) }
    )
  }

  @Test
  fun failedJoinReleasesRoomAndEngineBeforeTheError() {
    val error = assertThrows(IllegalStateException::class.java) { join(userId = "") }
    // An empty user id makes joinRoom return -1, so join throws with that code after clearing the
    // engine, and no room state is sent.
    assertEquals("VolcEngine RTC joinRoom failed: -1", error.message)
    assertNull(RTCEngine.current)
    assertEquals(emptyList<Any>(), rtc.events("onRoomState"))
  }

  @Test
  fun eachMissingPermissionStopsTheJoin() {
    assertThrows(IllegalStateException::class.java) { join(permissions = arrayOf()) }.let {
      assertEquals("RTC_RECORD_AUDIO_PERMISSION_REQUIRED", it.message)
    }
    // RECORD_AUDIO is checked before BLUETOOTH_CONNECT, and neither failure leaves an engine
    // behind.
    assertThrows(IllegalStateException::class.java) { join(permissions = arrayOf(Manifest.permission.RECORD_AUDIO)) }.let {
      assertEquals("RTC_BLUETOOTH_CONNECT_PERMISSION_REQUIRED", it.message)
    }
    assertNull(RTCEngine.current)
  }

  @Test
  fun callsWhenNotConnected() {
    assertEquals("RTC is not connected", failure("setMuted", true))
    assertEquals("RTC is not connected", failure("beginBargeIn"))
    // Without a connection, resumeRemoteAudio and leave still answer ok, while setMuted and
    // beginBargeIn throw.
    assertEquals(mapOf("ok" to true), rtc.call("resumeRemoteAudio"))
    assertEquals(mapOf("ok" to true), rtc.call("leave"))
  }
}
