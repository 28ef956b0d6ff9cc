package com.veltavo.player.common.models

import io.reactivex.Single

/** Resolves a content to the streams that play it; the app that uses the player hands one in. */
interface PlaybackInfoResolver {
    fun resolve(contentMetadata: ContentMetadata): Single<Playable>
}
