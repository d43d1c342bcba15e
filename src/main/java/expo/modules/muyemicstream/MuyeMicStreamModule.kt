/*
 * Streams microphone audio from Android's AudioRecord to JavaScript as chunked 16-bit mono PCM
 * events. ensureRecorder builds or reuses a recorder held in rec and recRate. start begins
 * recording and spawns a reader thread that turns each chunk into a base64 pcm event with an RMS
 * level. The running and thread fields are shared with that thread so stopCapture can end it, and
 * release or module destruction then frees the recorder.
 */
package expo.modules.muyemicstream

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Base64
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * 极薄 Expo Module：把 Android 底层 AudioRecord 输出的 16-bit mono PCM 流通过事件回抛给 JS。
 *
 * 事件：
 *   pcm   { data: string(base64 PCM16 mono), level: number(0~1) }
 *   error
 *
 * 用法（JS 侧）：
 *   import { requireNativeModule } from 'expo'
 *   const Mic = requireNativeModule('MuyeMicStream')
 *   Mic.addListener('pcm', e => ...)
 *   await Mic.start(16000, 100)  // 采样率 Hz, 分片毫秒
 *   ...
 *   await Mic.stop()
 */
class MuyeMicStreamModule : Module() {
  private var rec: AudioRecord? = null
  private var recRate: Int = 0
  @Volatile private var running = false
  @Volatile private var thread: Thread? = null
  /**
   * Reset by ensureRecorder from the rate and chunk length: 16000 Hz at 100 ms gives
   * 16000*2*100/1000 = 3200 bytes.
   */
  private var chunkBytes: Int = 3200

  @SuppressLint("MissingPermission")
  override fun definition() = ModuleDefinition {
    Name("MuyeMicStream")

    Events("pcm", "error")

    AsyncFunction("warm") { sampleRateHz: Int, chunkMs: Int ->
      if (!running) {
        ensureRecorder(sampleRateHz, chunkMs)
      }
      true
    }

    AsyncFunction("start") { sampleRateHz: Int, chunkMs: Int ->
      if (running) stopCapture()
      var r = ensureRecorder(sampleRateHz, chunkMs)
      running = true
      try {
        r.startRecording()
      } catch (e: Exception) {
        // 首次启动失败时重建录音器再试一次
        releaseRecorder()
        r = ensureRecorder(sampleRateHz, chunkMs)
        r.startRecording()
      }
      // Covers the case where startRecording returns without throwing but the recorder is still
      // not recording.
      if (r.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
        running = false
        releaseRecorder()
        throw Exception("mic_init_failed")
      }
      // Copied into locals so the thread keeps the chunk size and recorder it started with, even
      // if the fields change later.
      val n = chunkBytes
      val recorder = r
      thread = Thread {
        val buf = ByteArray(n)
        // A thread that a later start has replaced stops here instead of reading alongside it.
        while (running && thread === Thread.currentThread()) {
          var read = -1
          try {
            read = recorder.read(buf, 0, n) // 阻塞读取一个分片
          } catch (e: Exception) {
            /* stop 之后 read 可能抛或返负值，下一轮会因 running=false 退出 */
          }
          if (read > 0) {
            var sumSq = 0.0
            var i = 0
            while (i + 1 < read) {
              // Little-endian decode: the low byte is masked to 0..255 and the high byte keeps its
              // sign, so bytes 0x00,0x80 give -32768.
              val s = ((buf[i].toInt() and 0xff) or (buf[i + 1].toInt() shl 8)).toShort().toInt()
              sumSq += (s * s).toDouble()
              i += 2
            }
            val rms = Math.sqrt(sumSq / (read / 2))
            // Scales RMS to the 0..1 range; a chunk of constant -32768 samples gives exactly 1.0.
            val level = rms / 32768.0
            sendEvent(
              "pcm",
              mapOf(
                "data" to Base64.encodeToString(buf, 0, read, Base64.NO_WRAP),
                "level" to level
              )
            )
          } else if (!running) {
            break
          } else if (read < 0 && thread === Thread.currentThread()) {
            // The recorder failed (dead object or no longer recording): report it and end capture.
            sendEvent("error", mapOf("code" to read, "message" to "mic_read_failed"))
            break
          }
        }
      }
      thread?.name = "muye-mic"
      thread?.start()
      true
    }

    AsyncFunction("stop") {
      stopCapture()
      true
    }

    AsyncFunction("release") {
      stopCapture()
      releaseRecorder()
      true
    }

    Function("isAvailable") { true }

    Function("isWarm") {
      rec != null
    }

    OnDestroy {
      stopCapture()
      releaseRecorder()
    }
  }

  @SuppressLint("MissingPermission")
  private fun ensureRecorder(sampleRateHz: Int, chunkMs: Int): AudioRecord {
    val sr = if (sampleRateHz > 0) sampleRateHz else 16000
    val cur = rec
    // Reused only when initialized and at the same rate, so a new chunkMs with a matching rate
    // leaves chunkBytes unchanged.
    if (cur != null && cur.state == AudioRecord.STATE_INITIALIZED && recRate == sr) {
      return cur
    }
    releaseRecorder()
    val ms = if (chunkMs > 0) chunkMs else 100
    // Floor of 640 bytes, so 10 ms at 16000 Hz (320 bytes) is raised to 640.
    chunkBytes = Math.max(640, sr * 2 * ms / 1000)
    val minBuf =
      AudioRecord.getMinBufferSize(
        sr,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT
      )
    val newRec =
      AudioRecord(
        MediaRecorder.AudioSource.VOICE_RECOGNITION,
        sr,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        Math.max(minBuf, chunkBytes * 4)
      )
    if (newRec.state != AudioRecord.STATE_INITIALIZED) {
      newRec.release()
      throw Exception("mic_init_failed")
    }
    rec = newRec
    recRate = sr
    return newRec
  }

  private fun stopCapture() {
    running = false
    try {
      // Waits at most 400 ms. A thread still blocked in read exits on its own afterwards, because
      // running is false and thread no longer points to it.
      thread?.join(400)
    } catch (e: Exception) { }
    thread = null
    try {
      val r = rec
      // Only stops the recorder; it stays allocated so a later start at the same rate can reuse
      // it.
      if (r != null && r.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
        r.stop()
      }
    } catch (e: Exception) { }
  }

  private fun releaseRecorder() {
    try {
      rec?.release()
    } catch (e: Exception) { }
    rec = null
    recRate = 0
  }
}
