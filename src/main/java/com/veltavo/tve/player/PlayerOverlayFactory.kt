/*
 * Assembles the overlay list for a player from PlayerParams. Four base overlays come first, then
 * whatever the ad SDK supplies, then the skip-section and up-next overlays, which are added only
 * for content that is not live. Up-next card events go through three helpers that report to the
 * caller's autoPlayCancelled and skipToNextCallback. Each helper fetches the next content item
 * from the injected provider when the event fires, not when the overlay is built. The error
 * overlay's retry button reads the features config once, at creation.
 */
package com.veltavo.tve.player

import android.content.Context
import android.view.ViewGroup
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.luna.data.models.ContentItem
import com.veltavo.player.common.core.PlaybackTriggerEventTypes
import com.veltavo.player.overlay.trackselection.TrackSelectionOverlay
import com.veltavo.player.overlay.trackselection.TrackSelectionOverlayConfig
import com.veltavo.player.overlay.trackselection.TrackSelectionOverlayOptions
import com.veltavo.player.skipsection.overlay.SkipSectionOverlay
import com.veltavo.player.skipsection.overlay.SkipSectionOverlayConfig
import com.veltavo.player.skipsection.overlay.SkipSectionOverlayOptions
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.veltavo.player.ui.overlay.playercontrols.PlayerControlsOverlay
import com.veltavo.player.ui.overlay.playercontrols.PlayerControlsOverlayConfig
import com.veltavo.player.ui.overlay.playercontrols.PlayerControlsOverlayOptions
import com.veltavo.player.ui.overlay.upnext.UpNextOverlay
import com.veltavo.player.ui.overlay.upnext.UpNextOverlayConfig
import com.veltavo.player.ui.overlay.upnext.UpNextOverlayOptions
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.player.mapper.PlaybackTriggerEventMapper
import com.veltavo.tve.player.model.PlayerParams
import com.veltavo.tve.player.overlay.MetaDataOverlay
import com.veltavo.tve.player.overlay.error.ErrorOverlay
import com.veltavo.tve.player.overlay.error.ErrorOverlayConfig
import com.veltavo.tve.player.overlay.error.ErrorOverlayOptions
import com.veltavo.tve.ui.components.presenters.MetaDataRepository

class PlayerOverlayFactory(
    private val upNextContentMetaDataProvider: UpNextContentMetaDataProvider,
    private val adTechSdk: AdSdk,
    private val metaDataRepository: MetaDataRepository,
    private val getConfigUseCase: GetConfigUseCase
) : PlayerOverlayProvider {

    override fun getOverlays(params: PlayerParams): List<PlayerOverlay> {
        // The context is taken from the container view rather than from params.context.
        val context = params.playerContainer.context
        // The list is mutable because ad and playback overlays are appended after these four base
        // overlays.
        val overlays = mutableListOf<PlayerOverlay>(
            createPlayerControlsOverlay(params.playerContainer, params.backButtonClickListener),
            createTrackSelectionView(context),
            createErrorOverlay(context, params.mvpdAuthCallback),
            createMetaDataOverlay(context, metaDataRepository)
        )

        overlays.addAll(getAdOverlays())
        // Live content gets no skip-section or up-next overlay, since getEmptyOverlays adds
        // nothing.
        if (params.isLive) {
            overlays.addAll(getEmptyOverlays())
        } else {
            overlays.addAll(getPlaybackOverlays(params))
        }

        return overlays
    }

    private fun getPlaybackOverlays(params: PlayerParams): List<PlayerOverlay> {
        return listOf(
            createSkipSectionOverlay(params.playerContainer.context),
            createUpNextOverlay(params.playerContainer.context, params.skipToNextCallback, params.autoPlayCancelled)
        )
    }

    private fun getAdOverlays(): List<PlayerOverlay> {
        // Read on every getOverlays call, so each player gets the SDK's overlays as they stand at
        // that moment, copied into the new list by addAll.
        return adTechSdk.overlays
    }

    private fun getEmptyOverlays(): List<PlayerOverlay> {
        return emptyList()
    }

    private fun createPlayerControlsOverlay(
        playerContainer: ViewGroup,
        backButtonClickListener: () -> Unit
    ): PlayerOverlay {
        val theme = PlayerControlsOverlayOptions()
        // The default options serve as the theme, and the back callback is passed through
        // unchanged.
        val configuration = PlayerControlsOverlayConfig(backButtonClickListener = backButtonClickListener, theme = theme)
        return PlayerControlsOverlay(playerContainer, configuration)
    }

    private fun createErrorOverlay(
        context: Context,
        mvpdAuthCallback: () -> Unit
    ): ErrorOverlay {
        // The retry button is enabled only when the features config exists, has playbackErrorRetry
        // and that flag is true. A null anywhere along the chain compares unequal to true and
        // gives false.
        val config = ErrorOverlayConfig(
            id = "atve_error_overlay",
            orderIndex = 21,
            content = ErrorOverlayOptions(),
            retryButtonEnabled = getConfigUseCase.getFeaturesConfig()?.playbackErrorRetry?.retryButtonEnabled == true
        )
        return ErrorOverlay(context, mvpdAuthCallback, config)
    }

    private fun createTrackSelectionView(context: Context): TrackSelectionOverlay =
        TrackSelectionOverlay(context, createTrackSelectionOverlay())

    private fun createTrackSelectionOverlay(): TrackSelectionOverlayConfig {
        // The content names other overlays by id, among them player_controls and player_metadata,
        // as overlays to disable.
        return TrackSelectionOverlayConfig(
            id = "track_selection",
            orderIndex = 6,
            content = TrackSelectionOverlayOptions(
                disabledOverlays = setOf(
                    "player_controls",
                    "player_cast_view",
                    "server_side_ad_overlay",
                    "partner_logo",
                    "player_metadata"
                )
            )
        )
    }

    private fun createSkipSectionOverlay(context: Context): SkipSectionOverlay {
        // Only the content is given, so the id and order index fall back to
        // SkipSectionOverlayConfig defaults. Its disabled ids are a subset of the set used for
        // track selection.
        return SkipSectionOverlay(context, SkipSectionOverlayConfig(content = SkipSectionOverlayOptions(setOf("player_controls", "partner_logo", "player_metadata"))))
    }

    private fun createUpNextOverlay(context: Context, skipToNextCallback: (Boolean, ContentItem) -> Unit, autoPlayCancelled: (Boolean) -> Unit): UpNextOverlay {
        // Two of the three card events map a trigger event type before acting: END_CARD on click
        // and CONTINUOUS on display. cardExpired maps none.
        return UpNextOverlay(
            context = context,
            content = UpNextOverlayConfig(
                "player_next",
                9,
                UpNextOverlayOptions(),
                null,
                null,
                videoClicked = { id ->
                    PlaybackTriggerEventMapper.mapTriggerEvent(PlaybackTriggerEventTypes.END_CARD)
                    skipToNextContent(id, skipToNextCallback, autoPlayCancelled)
                },
                cardExpired = { cancelAutoPlayAndSkip(autoPlayCancelled, skipToNextCallback) },
                cardDisplayed = {
                    PlaybackTriggerEventMapper.mapTriggerEvent(PlaybackTriggerEventTypes.CONTINUOUS)
                    continuePlayback(autoPlayCancelled, skipToNextCallback)
                }
            ),
            upNextContentMetaDataProvider = upNextContentMetaDataProvider
        )
    }

    /**
     * Runs when the card is displayed. It reports auto-play as not cancelled and hands over the
     * next item with false. Across the three helpers, only a click on a non-empty id passes true.
     */
    private fun continuePlayback(autoPlayCancelled: (Boolean) -> Unit, skipToNextCallback: (Boolean, ContentItem) -> Unit) {
        autoPlayCancelled(false)
        val upNextContent = upNextContentMetaDataProvider.getUpNextContent()
        skipToNextCallback(false, upNextContent)
    }

    /**
     * Runs when the card expires. It marks auto-play as cancelled, yet still passes the next item
     * with false, so it differs from continuePlayback only in the first flag.
     */
    private fun cancelAutoPlayAndSkip(autoPlayCancelled: (Boolean) -> Unit, skipToNextCallback: (Boolean, ContentItem) -> Unit) {
        autoPlayCancelled(true)
        val upNextContent = upNextContentMetaDataProvider.getUpNextContent()
        skipToNextCallback(false, upNextContent)
    }

    /**
     * An empty id makes the click do nothing, and neither callback runs. For id "abc",
     * autoPlayCancelled gets false, then skipToNextCallback gets true and the provider's item. The
     * id is only checked for emptiness and never used to pick the item.
     */
    private fun skipToNextContent(id: String, skipToNextCallback: (Boolean, ContentItem) -> Unit, autoPlayCancelled: (Boolean) -> Unit) {
        if (id.isNotEmpty()) {
            autoPlayCancelled(false)
            val upNextContent = upNextContentMetaDataProvider.getUpNextContent()
            skipToNextCallback(true, upNextContent)
        }
    }

    /**
     * The repository is handed to the overlay as its metaDataWatcher.
     */
    private fun createMetaDataOverlay(context: Context, metaDataWatcher: MetaDataRepository): MetaDataOverlay {
        return MetaDataOverlay(context = context, metaDataWatcher = metaDataWatcher)
    }

    companion object
}
