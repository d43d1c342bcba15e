// Stand-in for the VolcEngine RTC SDK (com.ss.bytertc.engine): the callbacks that the engine and the
// room make, each doing nothing until the app overrides it.
package com.ss.bytertc.engine.handler

import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo
import com.ss.bytertc.engine.data.StreamInfo
import java.nio.ByteBuffer

abstract class IRTCEngineEventHandler {
  open fun onError(err: Int) {}
  open fun onLocalAudioPropertiesReport(audioPropertiesInfos: Array<out LocalAudioPropertiesInfo>) {}
  open fun onRemoteAudioPropertiesReport(
    audioPropertiesInfos: Array<out RemoteAudioPropertiesInfo>,
    totalRemoteVolume: Int
  ) {}
}

abstract class IRTCRoomEventHandler {
  open fun onRoomStateChanged(roomId: String, uid: String, joinState: Int, extraInfo: String) {}
  open fun onUserPublishStreamAudio(stream: String, streamInfo: StreamInfo, published: Boolean) {}
  open fun onUserLeave(userId: String, reason: Int) {}
  open fun onRoomBinaryMessageReceived(uid: String, message: ByteBuffer) {}
  open fun onRoomBinaryMessageReceived(msgId: Long, uid: String, message: ByteBuffer) {}
  open fun onUserBinaryMessageReceived(uid: String, message: ByteBuffer) {}
  open fun onUserBinaryMessageReceived(msgId: Long, uid: String, message: ByteBuffer) {}
}
