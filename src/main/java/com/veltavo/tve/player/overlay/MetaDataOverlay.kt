package com.veltavo.tve.player.overlay

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.veltavo.tve.player.overlay.view.PlayerMetadataOverlayView
import com.veltavo.tve.ui.components.presenters.MetaDataRepository

/** A view that shows the playing video's names from a view model. */
interface MetadataOverlay {
    fun attachViewModel(viewModel: MetadataOverlayViewModel)
}

/** The playing video's name and show name; the names show when the video has a show. */
class MetadataOverlayViewModel(metaDataWatcher: MetaDataRepository) {
    private val metaData = metaDataWatcher.metaData()

    fun videoName(): LiveData<String?> = metaData.map { it.videoName }

    fun showName(): LiveData<String?> = metaData.map { it.showName }

    fun metadataVisible(): LiveData<Boolean> = metaData.map { !it.showName.isNullOrEmpty() }
}

/** Shows the names of the video that plays over it. */
class MetaDataOverlay(context: Context, metaDataWatcher: MetaDataRepository) : PlayerOverlay {
    private val view = PlayerMetadataOverlayView(context).apply { attachViewModel(MetadataOverlayViewModel(metaDataWatcher)) }

    override fun getId() = "player_metadata"

    override fun getView(): ViewGroup = view

    override fun getLayer() = OverlayLayer.CONTROLS

    override fun getPriority() = 0

    override fun release() = Unit
}
