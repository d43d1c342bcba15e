/*
 * Runs a scripted session in which one AppContext with a set-up activity is shared by the three
 * modules. Each step line is either a call, routed to a host by its module name, or an act that
 * plays JS, the device or the remote RTC side, and each step is printed back with its result or
 * its error. Events print as they come, from any thread, under one lock so that lines stay whole.
 * After each step, any activity the step started is built, and that is how a WeChat payment's
 * answer comes back.
 */
package com.zenmeza.muye

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import com.ss.bytertc.engine.RTCEngine
import com.ss.bytertc.engine.data.AudioPropertiesInfo
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.ModuleHost
import expo.modules.muyemicstream.MuyeMicStreamModule
import expo.modules.muyepaymentbridge.MuyePaymentBridgeModule
import expo.modules.muyevolcrtc.MuyeVolcRtcModule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The start: plays the Expo host for the three modules under Robolectric, one step a JSON line from
 * the file that -Dsteps names, and prints each step's outcome and every event as a JSON line.
 *
 *     mvn -q test -Dtest=Start -Dsteps=example/sample.jsonl
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  private val app = RuntimeEnvironment.getApplication()
  private val hosts = mutableMapOf<String, ModuleHost>()

  @Test
  fun run() {
    val context = AppContext(app, Robolectric.buildActivity(Activity::class.java).setup().get())
    for (module in listOf(MuyeMicStreamModule(), MuyePaymentBridgeModule(), MuyeVolcRtcModule())) {
      // The listener reads name when an event fires, but name is set only after the host exists,
      // so an event sent during construction would print an empty module name.
      var name = ""
      val host = ModuleHost(module, context) { event, body ->
        print(JSONObject().put("module", name).put("event", event).put("body", JSONObject(body)))
      }
      name = host.definition.name
      hosts[name] = host
    }
    File(System.getProperty("steps")).forEachLine { line ->
      if (line.isNotBlank()) {
        val step = JSONObject(line)
        try {
          // wrap turns maps and lists into JSON, and a null result is put as JSONObject.NULL
          // because putting null would drop the key.
          step.put("result", JSONObject.wrap(if (step.has("call")) call(step) else act(step)) ?: JSONObject.NULL)
        } catch (e: Exception) {
          // A failing step is recorded and the script goes on.
          step.put("error", e.message ?: e.toString())
        }
        print(step)
        buildStartedActivities()
      }
    }
    hosts.values.forEach { it.destroy() }
  }

  private fun print(line: JSONObject) = synchronized(this) { println(line) }

  private fun host(name: String) = hosts[name] ?: throw IllegalArgumentException("no module $name")

  private fun call(step: JSONObject): Any? {
    // Splits at the first dot, so a.b.c calls function b.c on module a; text with no dot fails the
    // destructuring and is reported as the step's error.
    val (module, function) = step.getString("call").split(".", limit = 2)
    val args = step.optJSONArray("args") ?: JSONArray()
    return host(module).call(function, *Array(args.length()) { plain(args.get(it)) })
  }

  /** JSON as JS hands it to a module: objects become maps and arrays lists. */
  private fun plain(value: Any?): Any? = when (value) {
    // Nested values convert recursively, key order follows the JSONObject's iteration, and numbers
    // keep the types that org.json parsed.
    JSONObject.NULL -> null
    is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
    is JSONArray -> List(value.length()) { plain(value.get(it)) }
    else -> value
  }

  /** What JS, the device or the room's remote side does. */
  private fun act(step: JSONObject): Boolean {
    // Only the first key that matches is acted on, and every act returns true as the step's
    // result.
    when {
      step.has("listen") -> host(step.getString("listen")).startObserving()
      step.has("unlisten") -> host(step.getString("unlisten")).stopObserving()
      step.has("sleep") -> {
        Thread.sleep(step.getLong("sleep"))
        // The sleep lets background threads work, and idling the main looper then runs whatever
        // they posted to it.
        shadowOf(Looper.getMainLooper()).idle()
      }
      step.has("grant") -> shadowOf(app).grantPermissions(step.getString("grant"))
      step.has("install") ->
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = step.getString("install") })
      step.has("androidId") ->
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, step.getString("androidId"))
      // The file's samples are heard once, and later reads get nothing.
      step.has("mic") -> ShadowAudioRecord.setSource(FedMicrophone(wavPcm(File(step.getString("mic")))))
      step.has("rtc") -> remote(step)
      else -> throw IllegalArgumentException("unknown step")
    }
    return true
  }

  private fun remote(step: JSONObject) {
    val engine = RTCEngine.current ?: throw IllegalStateException("no RTC engine")
    // Acts on whichever room comes first in the engine's map.
    val room = engine.rooms.values.firstOrNull() ?: throw IllegalStateException("no RTC room")
    val userId = step.optString("userId", "agent")
    val volumes = step.optJSONArray("volumes") ?: JSONArray()
    val infos = List(volumes.length()) { volumes.getJSONObject(it) }
    // A missing vad counts as 0; each item must give a volume, and remote items must also give a
    // userId.
    fun info(item: JSONObject) = AudioPropertiesInfo(item.getInt("volume"), item.optInt("vad"))
    when (step.getString("rtc")) {
      "frame" -> room.receiveBinaryMessage(userId, frame(step))
      "publish" -> room.remotePublishAudio(userId, step.getString("streamId"), step.getBoolean("published"))
      "leave" -> room.remoteLeave(userId, step.optInt("reason"))
      "local" -> engine.reportLocalAudio(*infos.map { LocalAudioPropertiesInfo(info(it)) }.toTypedArray())
      "remote" -> engine.reportRemoteAudio(
        step.getInt("total"),
        *infos.map { RemoteAudioPropertiesInfo(it.getString("userId"), info(it)) }.toTypedArray()
      )
      "error" -> engine.reportError(step.getInt("code"))
      else -> throw IllegalArgumentException("unknown rtc step")
    }
  }

  /** A room frame: a 4-byte tag, the payload's length and the payload, or the bytes given in base64. */
  private fun frame(step: JSONObject): ByteArray {
    if (step.has("base64")) return Base64.decode(step.getString("base64"), Base64.DEFAULT)
    val payload = step.get("payload").toString().toByteArray()
    // The length follows the tag in big-endian order: tag conv with payload {"a":1} gives 15
    // bytes, that is conv, then 00 00 00 07, then the 7 payload bytes. A JSON payload is sent as
    // its text, and a tag that is not four ASCII bytes either overflows the buffer or leaves zero
    // bytes.
    return ByteBuffer.allocate(8 + payload.size)
      .put(step.getString("tag").toByteArray(Charsets.US_ASCII)).putInt(payload.size).put(payload).array()
  }

  /** The samples of a 16-bit mono PCM WAV file. */
  private fun wavPcm(file: File): ByteArray {
    val bytes = file.readBytes()
    val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    // Checks the RIFF and WAVE ids, then walks the chunks starting at offset 12, reading each
    // chunk's size little-endian.
    require(String(bytes, 0, 4) == "RIFF" && String(bytes, 8, 4) == "WAVE") { "$file is not a WAV file" }
    var at = 12
    while (at + 8 <= bytes.size) {
      val size = header.getInt(at + 4)
      // In fmt, offset 10 holds the channel count and offset 22 the bits per sample; data is
      // returned, clipped to the file's end if its size claims more.
      when (String(bytes, at, 4)) {
        "fmt " -> require(header.getShort(at + 10).toInt() == 1 && header.getShort(at + 22).toInt() == 16) {
          "$file is not 16-bit mono PCM"
        }
        "data" -> return bytes.copyOfRange(at + 8, minOf(bytes.size, at + 8 + size))
      }
      // Odd-sized chunks carry a pad byte, so a chunk of size 5 moves the walk on by 14.
      at += 8 + size + (size and 1)
    }
    throw IllegalArgumentException("$file has no data")
  }

  /** Builds each activity that a step started, as Android would (WeChat's pay callback). */
  private fun buildStartedActivities() {
    while (true) {
      // Drains every started activity, and each intent must name its component explicitly.
      val intent = shadowOf(app).nextStartedActivity ?: return
      Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        .setup()
    }
  }
}
