/*
 * Feeds a fixed byte array to Robolectric's AudioRecord shadow, giving at most the asked size per
 * read, so 6400 bytes read 3200 at a time arrive as two reads.
 */
package com.zenmeza.muye

import org.robolectric.shadows.ShadowAudioRecord

/** A microphone that hears [pcm] once, in reads of the size asked, and then waits for more. */
class FedMicrophone(private val pcm: ByteArray) : ShadowAudioRecord.AudioRecordSource {
  private var position = 0

  @Synchronized
  override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
    val count = minOf(sizeInBytes, pcm.size - position)
    // Once the array is used up, each read sleeps 5 ms and returns 0, so a reading loop waits
    // instead of spinning.
    if (count <= 0) {
      Thread.sleep(5)
      return 0
    }
    System.arraycopy(pcm, position, audioData, offsetInBytes, count)
    position += count
    return count
  }
}
