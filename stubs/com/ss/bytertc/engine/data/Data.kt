// Stand-in for the VolcEngine RTC SDK (com.ss.bytertc.engine): the data classes the module reads and
// passes.
package com.ss.bytertc.engine.data

import android.content.Context

enum class AudioRoute { AUDIO_ROUTE_SPEAKERPHONE }

class EngineConfig {
  var context: Context? = null
  var appID: String? = null
}

/** Reports come every [interval] ms while it is above 0. */
class AudioPropertiesConfig(val interval: Int, val enableSpectrum: Boolean, val enableVad: Boolean)

class AudioPropertiesInfo(val linearVolume: Int, val vad: Int)

class LocalAudioPropertiesInfo(val audioPropertiesInfo: AudioPropertiesInfo?)

class RemoteAudioPropertiesInfo(val userId: String, val audioPropertiesInfo: AudioPropertiesInfo?)

class StreamInfo(val userId: String)
