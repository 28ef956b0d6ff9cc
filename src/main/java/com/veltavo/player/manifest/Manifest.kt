package com.veltavo.player.manifest

import androidx.media3.exoplayer.dash.manifest.DashManifest

/** A stream's manifest, as the player parsed it: its periods and their adaptation sets. */
typealias Manifest = DashManifest
