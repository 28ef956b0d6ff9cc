/*
 * Shows one video as a TV detail card, with a title, a description, a duration and rating line, a
 * progress bar, badges and an image, plus focus styling and favourite toggling. bindModel stores
 * the VideoModel and the favourite flag that the other methods read, then fills the views. A long
 * press asks ItemFavouritePresenter to toggle the favourite. The CardEventHandler overrides show
 * dialogs whose OK action refreshes the card state. Each focus change dispatches a
 * CardStateAction, restyles the frame and text, and sends a show-details click event.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.detail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.veltavo.android.events.payloads.UserProfilePayload
import com.veltavo.android.events.payloads.base.UserProfilePayloadBase
import com.veltavo.tve.databinding.BadgeBinding
import com.veltavo.tve.databinding.ContentDetailWidgetBinding
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEventTriggers
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.userprofile.model.UserProfileEvent
import com.veltavo.tve.extensions.ClickType
import com.veltavo.tve.extensions.animateFocus
import com.veltavo.tve.extensions.getAirDateText
import com.veltavo.tve.extensions.getDurationText
import com.veltavo.tve.extensions.getTitleText
import com.veltavo.tve.extensions.trackCardClick
import com.veltavo.tve.presentation.interfaces.CardEventHandler
import com.veltavo.tve.presentation.presenters.ItemFavouritePresenter
import com.veltavo.tve.reducers.actions.CardStateAction
import com.veltavo.tve.ui.components.models.ComponentModel
import com.veltavo.tve.ui.components.models.ImageModel
import com.veltavo.tve.ui.components.models.TextModel
import com.veltavo.tve.ui.components.models.VideoModel
import com.veltavo.tve.ui.components.views.BaseCardView
import com.veltavo.tve.ui.components.views.dismissDialogs
import com.veltavo.tve.ui.components.views.showFeatureUnavailableDialog
import com.veltavo.tve.ui.components.views.showMyListDialog
import com.veltavo.tve.ui.components.views.showProviderAlertDialog
import com.travelchannel.watcher.R
import org.koin.core.component.inject

class TabbedContentDetailWidgetTV @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val itemFavouritePresenter: ItemFavouritePresenter = ItemFavouritePresenter()
) : BaseCardView<ComponentModel>(context, attrs, defStyleAttr), CardEventHandler {

    companion object

    /**
     * Assigned only in bindingView; any read before it throws.
     */
    private lateinit var contentBinding: ContentDetailWidgetBinding
    /**
     * Bound to the same root view as contentBinding, so it reaches the image views inside the
     * content layout. It is set once, in init.
     */
    private var episodeBinding: BadgeBinding
    private val eventManager: EventTracker by inject()
    /**
     * Null when bindModel receives a model that is not a VideoModel, and every binder then does
     * nothing.
     */
    private var videoModel: VideoModel? = null
    /**
     * Seeded from the model in bindModel and changed only in onFavouriteChanged. The long press
     * itself does not flip it.
     */
    private var favourite = false
    /**
     * Recomputed on each read. Each optional part gets two leading spaces and an absent part
     * becomes empty, so a parental rating of TV-PG turns into "  TV-PG" while a null content
     * rating adds nothing. Without a model the result is an empty string.
     */
    private val infoString: String
        get() {
            return videoModel?.let { videoModel ->
                context.getString(
                    R.string.show_hero_duration_parental_rating_air_date_format,
                    videoModel.getDurationText(context),
                    videoModel.parentalRating?.let { "  $it" } ?: "",
                    videoModel.contentRating?.let { "  $it" } ?: "",
                    videoModel.getAirDateText()?.let { "  $it" } ?: "")
            } ?: ""
        }

    /**
     * Reports a SHOW_DETAILS click. isNew is true only when autoplay is enabled and the video is
     * new, which is the same rule setNewBadge uses.
     */
    private fun trackShowDetails() {
        videoModel?.let {
            trackCardClick(
                it,
                clickType = ClickType.SHOW_DETAILS,
                isNew = isAutoPlayEnabled && it.isNew,
                cardState = getCardState(
                    isFavourite = favourite
                )
            )
        }
    }

    private fun setupLongClick() {
        // Passes the current favourite state, so the presenter decides the toggle direction. A
        // missing showId or usageType becomes an empty string and a missing position becomes 0.
        // The listener returns true and consumes the press even when there is no model.
        setOnLongClickListener { _ ->
            videoModel?.let {
                itemFavouritePresenter.onFavouriteToggle(
                    it.showId ?: "",
                    isFavourite = favourite,
                    contentId = it.id,
                    usageType = it.videoInfo?.usageType ?: "",
                    adsAvailable = it.adsAvailable
                )
                val sp = ScreenEventTriggers.ScreenEventPayload(
                    data = it,
                    position = it.itemPosition ?: 0,
                    withAds = it.adsAvailable
                )
                trackScreenEvent(sp)
            }
            true
        }
    }

    private fun updateProgress() {
        videoModel?.let { videoModel ->
            with(contentBinding) {
                val totalProgress = videoModel.playbackProgress
                // INVISIBLE rather than GONE keeps the bar's space, so cards with and without
                // progress keep the same layout size.
                progressEpisode.visibility = if (totalProgress == 0) View.INVISIBLE else View.VISIBLE
                progressEpisode.progress = videoModel.progressPercentage
            }
        }
    }

    override fun setLongClickEnabled(isEnabled: Boolean) {
        isLongClickable = isEnabled
    }

    private fun sendFavouriteEvent() {
        // Must run after favourite is updated, so ON is sent for a newly added item and OFF for a
        // removed one. contentId falls back to an empty string.
        val eventInfo = UserProfileEvent(
            actionType = if (favourite) UserProfilePayloadBase.ActionType.ON else UserProfilePayloadBase.ActionType.OFF,
            contentId = videoModel?.id ?: "",
            null,
            contentType = "video",
            assetLevel = UserProfilePayload.MyList.AssetLevel.VIDEO
        )
        eventManager.trackUserProfileEvent(eventInfo)
    }

    override fun showFeatureUnavailable() {
        contentDescription = context.getString(R.string.error_feature_not_available)
        // On OK the second refresh argument is !favourite, the same value applyFocusState passes
        // as showImages.
        context.showFeatureUnavailableDialog(
            onOkListener = {
                refreshCardState(hasFocus(), !favourite, enablePremiumIcon = videoModel?.isPremium ?: false)
            },
            actionBlock = {
                handleDialogAction()
            }
        )
    }

    override fun onFavouriteChanged(isFavourite: Boolean) {
        if (isFavourite) {
            contentDescription =
                context.getString(
                    R.string.episode_added_to_my_list, context.getString(
                        R.string.empty_string
                    )
                )
            // After adding, OK refreshes with false, which equals !favourite once favourite
            // becomes true below.
            context.showMyListDialog(R.string.episode_added_to_my_list,
                onOkListener = {
                    refreshCardState(
                        hasFocus(), false, enablePremiumIcon = videoModel?.isPremium ?: false
                    )
                },
                actionBlock = {
                    handleDialogAction()
                })
        } else {
            contentDescription = context.getString(
                R.string.episode_removed_from_my_list, context.getString(
                    R.string.empty_string
                )
            )
            // After removing, OK refreshes with true, which matches !favourite for the new false
            // state.
            context.showMyListDialog(R.string.episode_removed_from_my_list,
                onOkListener = {
                    refreshCardState(
                        hasFocus(), true, enablePremiumIcon = videoModel?.isPremium ?: false
                    )
                },
                actionBlock = {
                    handleDialogAction()
                })
        }
        // Set after the dialogs are shown but before the event, which reads it. The OK lambdas
        // above pass fixed values and do not read favourite.
        favourite = isFavourite
        sendFavouriteEvent()
    }

    override fun showProviderAlert() {
        contentDescription = context.getString(R.string.link_tv_provider_alert)
        // On OK the second refresh argument is true here, whatever the favourite state is.
        context.showProviderAlertDialog(
            onOkListener = {
                refreshCardState(hasFocus(), true, enablePremiumIcon = videoModel?.isPremium ?: false)
            },
            actionBlock = {
                handleDialogAction()
            }
        )
    }

    override fun bindModel(model: ComponentModel) {
        // Assigned first because every step below reads videoModel or favourite. A non-video model
        // leaves the text, progress and image unbound and hides the new badge. It still installs a
        // long press that only consumes the press.
        videoModel = model as? VideoModel
        favourite = videoModel?.isFavourite ?: false
        bindText()
        updateProgress()
        bindImage()
        // Re-installed on each bind, replacing the previous listener.
        setupLongClick()
        trackImpression()
        setNewBadge(videoModel)
    }

    private fun setNewBadge(videoModel: VideoModel?) {
        // GONE removes the badge's space, and a null model counts as not new.
        contentBinding.newBadge.visibility =
            if (isAutoPlayEnabled && videoModel?.isNew == true) View.VISIBLE else View.GONE
    }

    /**
     * Each read inflates a fresh layout, not attached to this view because attachToParent is
     * false, and replaces contentBinding. Reading it twice leaves contentBinding pointing at the
     * newest views.
     */
    override val bindingView: View get() {
        contentBinding = ContentDetailWidgetBinding.inflate(LayoutInflater.from(context), this, false)
        return contentBinding.root
    }

    override fun getErrorMessage(): String? = context?.getString(R.string.error_feature_not_available)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Ties the presenter to this view's window lifetime, and detach below releases it.
        itemFavouritePresenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        itemFavouritePresenter.detachView()
    }

    override fun applyFocusState(isFocus: Boolean) {
        // showImages is the inverse of favourite. The premium icon follows the model and is off
        // when there is no model.
        dispatchCardState(
            CardStateAction(
                hasFocus = isFocus,
                showImages = !favourite,
                isFavourite = favourite,
                enablePremiumIcon = videoModel?.isPremium ?: false
            )
        )
        contentBinding.frameEpisodeLyt.background =
            AppCompatResources.getDrawable(context, if (isFocus) R.drawable.bg_card_standard_view_focused else R.drawable.bg_transparent)
        // Losing focus closes any dialogs this card has open.
        if (!isFocus) dismissDialogs()
        contentBinding.frameEpisodeLyt.animateFocus(isFocus)
        setTextColor(isFocus)
        // Runs on both focus gain and focus loss, so each focus change sends one show-details
        // event.
        trackShowDetails()
    }

    private fun setTextColor(isFocus: Boolean) {
        with(contentBinding) {
            // When unfocused, the title dims to an alpha colour variant while the other two texts
            // switch to neutral_8.
            mapOf(
                tvTitle to if (isFocus) R.color.neutral_10 else R.color.neutral_10_alpha70,
                tvContent to if (isFocus) R.color.neutral_10 else R.color.neutral_8,
                tvDetailText to if (isFocus) R.color.neutral_10 else R.color.neutral_8
            ).forEach { entry ->
                entry.key.setTextColor(ContextCompat.getColor(context, entry.value))
            }
        }
    }

    fun bindText() {
        with(contentBinding) {
            videoModel?.let { item ->
                tvTitle.bindText(TextModel(item.getTitleText(context)))
                badgeLabel.bindText(TextModel(item.badgeText))
                // An empty badge text hides the label entirely.
                badgeLabel.visibility = if (item.badgeText.isEmpty()) View.GONE else View.VISIBLE
                tvContent.bindText(TextModel(item.description))
                lockIcon.visibility = if (item.isLocked) View.VISIBLE else View.GONE
                tvDetailText.bindText(TextModel(infoString))
            }
        }
    }

    fun bindImage() {
        videoModel?.let {
            episodeBinding.imageAtom.bindData(
                ImageModel(
                    imageUrl16x9 = it.imageUrl,
                    radius = resources.getDimension(R.dimen.cards_corner_radius).toInt()
                )
            )
            // Turning off CardView compat padding adds no extra shadow padding around the image.
            episodeBinding.cvImageLayout.useCompatPadding = false
        }
    }

    fun trackImpression() {
        videoModel?.let {
            // Called from bindModel, so each rebind records another impression.
            impressionTracker.trackItemImpression(it)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies focus styling only when the window regains focus and this card is focused, so
        // the call always passes true.
        if (hasFocus && hasFocus()) {
            applyFocusState(hasFocus())
        }
    }

    init {
        // Reads contentBinding, so bindingView must already have been read before this block runs.
        // Otherwise the lateinit read throws.
        episodeBinding = BadgeBinding.bind(contentBinding.root)
    }

}
