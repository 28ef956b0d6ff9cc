package com.veltavo.player.timelinemanager

/** The timeline manager's features: this player's is its own, not the shared (KMP) one. */
class TimelineFeatureConfig(val isKmpTimelineManagerEnabled: Boolean = false)
