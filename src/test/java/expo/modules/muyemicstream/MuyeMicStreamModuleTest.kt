/*
 * Tests MuyeMicStreamModule through HostedModule, with FedMicrophone feeding Robolectric's
 * AudioRecord shadow. pcm events carry base64 data and a level. After stop or destroy, the tests
 * swap in a new source to show that nothing more is read.
 */
package expo.modules.muyemicstream

import android.media.AudioRecord
import android.util.Base64
import com.zenmeza.muye.FedMicrophone
import com.zenmeza.muye.HostedModule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class MuyeMicStreamModuleTest {
  private val mic = HostedModule(MuyeMicStreamModule())

  /** [count] little-endian 16-bit samples, each [sample]. */
  private fun samples(sample: Int, count: Int) =
    ByteArray(count * 2) { if (it % 2 == 0) (sample and 0xff).toByte() else (sample shr 8).toByte() }

  private fun pcm(event: Map<String, Any?>) = Base64.decode(event["data"] as String, Base64.NO_WRAP)

  /** The size of the first chunk that start(rate, chunkMs) sends. */
  private fun chunkBytes(rate: Int, chunkMs: Int): Int {
    mic.sent.clear()
    // 8000 bytes is more than any first chunk tested, so the first event's size is the chunk size.
    ShadowAudioRecord.setSource(FedMicrophone(ByteArray(8000)))
    mic.call("start", rate, chunkMs)
    val size = pcm(mic.await("pcm", 1).first()).size
    mic.call("stop")
    return size
  }

  @Test
  fun warmKeepsARecorderUntilReleased() {
    assertEquals(false, mic.call("isWarm"))
    assertEquals(true, mic.call("warm", 16000, 100))
    assertEquals(true, mic.call("isWarm"))
    assertEquals(true, mic.call("release"))
    assertEquals(false, mic.call("isWarm"))
  }

  @Test
  fun startSendsTheHeardPcmWithItsLevelUntilStop() {
    // Samples go low byte first, so 16384 is 00 40. 3200 samples are 6400 bytes, which makes two
    // 3200-byte chunks at 16000 Hz and 100 ms, and 16384 out of 32768 gives level 0.5.
    val heard = samples(16384, 3200)
    ShadowAudioRecord.setSource(FedMicrophone(heard))
    assertEquals(true, mic.call("start", 16000, 100))
    val events = mic.await("pcm", 2)
    assertArrayEquals(heard, pcm(events[0]) + pcm(events[1]))
    assertEquals(0.5, events[0]["level"] as Double, 1e-9)
    assertEquals(true, mic.call("stop"))
    // A fresh source after stop must yield no third event.
    ShadowAudioRecord.setSource(FedMicrophone(heard))
    Thread.sleep(50)
    assertEquals(2, mic.events("pcm").size)
  }

  @Test
  fun aFailedReadSendsErrorAndEndsTheCapture() {
    var reads = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
      override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean) =
        AudioRecord.ERROR_DEAD_OBJECT.also { reads++ }
    })
    mic.call("start", 16000, 100)
    assertEquals(AudioRecord.ERROR_DEAD_OBJECT, mic.await("error", 1).first()["code"])
    // Reads must stop after the error, so the count stays fixed while the test sleeps.
    val after = reads
    Thread.sleep(50)
    assertEquals(after, reads)
    mic.call("stop")
  }

  @Test
  fun isAvailable() {
    assertEquals(true, mic.call("isAvailable"))
  }

  @Test
  fun destroyStopsCaptureAndReleasesTheRecorder() {
    // The empty source keeps capture waiting in its reads when destroy comes.
    ShadowAudioRecord.setSource(FedMicrophone(ByteArray(0)))
    mic.call("start", 16000, 100)
    mic.host.destroy()
    ShadowAudioRecord.setSource(FedMicrophone(ByteArray(3200)))
    Thread.sleep(50)
    assertEquals(false, mic.call("isWarm"))
    assertEquals(0, mic.events("pcm").size)
  }

  @Test
  fun chunkSizeFollowsRateAndChunkMsWithFloorAndDefaults() {
    // 16000 Hz × 50 ms × 2 bytes is 1600; 8000 × 10 ms × 2 would be 160 but is raised to 640;
    // zeros fall back to 16000 Hz and 100 ms, giving 3200.
    assertEquals(1600, chunkBytes(16000, 50))
    assertEquals(640, chunkBytes(8000, 10))
    assertEquals(3200, chunkBytes(0, 0))
  }

  @Test
  fun recorderIsReusedOnlyAtTheSameRate() {
    mic.call("warm", 16000, 100)
    // The warm recorder keeps its chunk size when only chunkMs changes.
    assertEquals(3200, chunkBytes(16000, 20))
    // A new rate gets a new recorder, and 8000 × 100 ms × 2 is 1600.
    assertEquals(1600, chunkBytes(8000, 100))
  }

  @Test
  fun fullScaleSampleHasLevelOne() {
    ShadowAudioRecord.setSource(FedMicrophone(samples(-32768, 1600)))
    mic.call("start", 16000, 100)
    // -32768 is written as 00 80, which is full scale, so the level is 1.0.
    assertEquals(1.0, mic.await("pcm", 1).first()["level"] as Double, 1e-9)
    mic.call("stop")
  }
}
