// Stand-in for the VolcEngine RTC SDK (com.ss.bytertc.engine): the setting types the module passes.
package com.ss.bytertc.engine.type

enum class AudioProfileType { AUDIO_PROFILE_STANDARD }

enum class AudioScenarioType { AICLIENT }

enum class ChannelProfile { CHANNEL_PROFILE_CHAT_ROOM }
