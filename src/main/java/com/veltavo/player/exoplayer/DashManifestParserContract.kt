package com.veltavo.player.exoplayer

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import com.veltavo.player.manifest.Manifest
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.InputStream

/** Hands on each DASH manifest the player loads, as it is parsed. */
interface DashManifestParserContract {
    fun observeManifests(): Observable<Manifest>
}

/** The player's DASH manifest parser, which also publishes every manifest it parses (on the loading thread). */
class ObservableDashManifestParser : DashManifestParser(), DashManifestParserContract {
    private val manifests = PublishSubject.create<Manifest>().toSerialized()

    override fun observeManifests(): Observable<Manifest> = manifests

    override fun parse(uri: Uri, inputStream: InputStream): DashManifest =
        super.parse(uri, inputStream).also(manifests::onNext)
}
