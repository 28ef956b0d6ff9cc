/*
 * Renders a TV highlight card for a VideoModel. bindModel fills in the start time, image,
 * headline, episode title, description, rating, lock or live-play icon, rating descriptor and
 * fallback title. It then records an impression, sets the focus listener and sets an accessibility
 * group description. The layout comes from bindingView, which sets binding, and the badge image is
 * reached through cardBinding, which is bound onto that same root. Focus changes on focusView
 * drive setFocused, which swaps the frame highlight.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.highlight.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.veltavo.common.ActivityHelper
import com.veltavo.tve.databinding.BadgeBinding
import com.veltavo.tve.databinding.HighlightMiniWidgetBinding
import com.veltavo.tve.extensions.animateFocus
import com.veltavo.tve.extensions.bindCardModel
import com.veltavo.tve.extensions.episodePrefix
import com.veltavo.tve.extensions.scheduledTime
import com.veltavo.tve.ui.components.models.ComponentModel
import com.veltavo.tve.ui.components.models.ImageModel
import com.veltavo.tve.ui.components.models.TextModel
import com.veltavo.tve.ui.components.models.VideoModel
import com.veltavo.tve.ui.components.utils.AccessibilityUtils
import com.veltavo.tve.ui.components.views.BaseCardView
import com.travelchannel.watcher.R

class HighlightMiniWidgetTV @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseCardView<VideoModel>(
        context, attrs, defStyleAttr
    ) {
    lateinit var binding: HighlightMiniWidgetBinding
    /**
     * Bound onto binding.root during construction, so bindingView must already have assigned
     * binding when this initializer runs; reading the lateinit before that throws.
     */
    private val cardBinding: BadgeBinding =
        BadgeBinding.bind(binding.root)

    override fun bindModel(model: VideoModel) {
        setScheduledStartTime(model)
        setContentImage(model)
        setHeadLine(model)
        setEpisodeName(model)
        setDescription(model)
        setRating(model)
        setLockPlayIcon(model)
        setContentDescriptor(model)
        setFallbackMetadata(model)
        trackImpression(model)
        bindFocusListener()
        // Runs last, after every view named in the group description has been bound for this
        // model.
        setTrackingInfo(model)
    }

    private fun bindFocusListener() {
        binding.focusView.setOnFocusChangeListener { _, hasFocus -> setFocused(hasFocus) }
    }

    private fun trackImpression(model: VideoModel) {
        impressionTracker.track(model, false)
    }

    /**
     * Each read inflates a new layout and replaces binding, so after repeated reads binding points
     * only at the latest root.
     */
    override val bindingView: View get() {
        binding = HighlightMiniWidgetBinding.inflate(LayoutInflater.from(context), this, false)
        return binding.root
    }

    private fun setHeadLine(model: VideoModel) {
        binding.textLiveTitle.bindText(TextModel(model.headline))
        binding.textLiveTitle.isVisible = ActivityHelper.hasText(model.headline)
    }

    private fun setTrackingInfo(model: VideoModel) {
        bindCardModel(binding.root, model)
        AccessibilityUtils.setGroupDescription(
            listOf(
                binding.textLiveTitle,
                binding.textLiveDescription,
                binding.textLiveEpisodeTitle,
                binding.textFallbackTitle,
                binding.textLiveAge,
                binding.textRatingDescriptor,
                cardBinding.cardImage,
                binding.iconLock,
                binding.textTime
            ),
            model.id,
            getLabel(model)
        )
    }

    /**
     * When isNextUp is set, the label is the next_up_on string whatever model.label holds;
     * otherwise a null label becomes an empty string.
     */
    fun getLabel(model: VideoModel): String {
        return when {
            model.isNextUp -> context.getString(R.string.next_up_on)
            else -> model.label.orEmpty()
        }
    }

    private fun setEpisodeName(model: VideoModel) {
        val episodeName = episodePrefix(model, context) + model.title
        binding.textLiveEpisodeTitle.bindText(TextModel(episodeName))
        // isInvisible keeps the view's space in the layout, unlike isVisible, which collapses it;
        // fallback items hide the episode title even when it has text.
        binding.textLiveEpisodeTitle.isInvisible = episodeName.isEmpty() || model.isFallback
    }

    private fun setDescription(model: ComponentModel) {
        binding.textLiveDescription.bindText(TextModel(model.description))
        binding.textLiveDescription.isVisible = model.description.isNotEmpty()
    }

    private fun setLockPlayIcon(videoModel: VideoModel) {
        // Branch order matters: a live item without entitlement gets the lock, a live entitled
        // item gets the play icon, and anything not live hides the icon.
        when {
            videoModel.isLive && !videoModel.isEntitled -> {
                setIconDrawable(R.drawable.ic_locked_in_circle)
            }
            videoModel.isLive -> {
                setIconDrawable(R.drawable.ic_live_play)
            }
            else -> {
                binding.iconLock.isVisible = false
            }
        }
    }

    private fun setIconDrawable(drawableId: Int) {
        binding.iconLock.isVisible = true
        binding.iconLock.setImageDrawable(ContextCompat.getDrawable(context, drawableId))
    }

    private fun setScheduledStartTime(videoModel: VideoModel) {
        with(binding.textTime) {
            bindText(TextModel(videoModel.scheduledTime()))
            // Reads back the bound text, so an empty scheduledTime leaves the slot invisible but
            // still taking space.
            isInvisible = text.isEmpty()
        }
    }

    private fun setContentImage(videoModel: VideoModel) {
        cardBinding.cardImage.bindData(
            ImageModel(
                url = videoModel.imageUrl.orEmpty(),
                cornerRadius = resources.getDimension(R.dimen.cards_corner_radius).toInt()
            )
        )
        // The image is excluded from accessibility on its own, yet it is still passed in the group
        // description list in setTrackingInfo.
        cardBinding.cardImage.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    private fun setContentDescriptor(model: VideoModel) {
        binding.textRatingDescriptor.bindText(TextModel(model.ratingDescriptor.orEmpty()))
        val descriptor: CharSequence? = model.ratingDescriptor
        // A null descriptor binds as empty text and hides the view; only a non-empty value shows
        // it.
        binding.textRatingDescriptor.isVisible = descriptor.isNullOrEmpty().not()
    }

    private fun setRating(model: VideoModel) {
        binding.textLiveAge.bindText(TextModel(model.ageRating.orEmpty()))
        binding.textLiveAge.isVisible = model.ageRating.isNullOrEmpty().not()
    }

    private fun setFallbackMetadata(videoModel: VideoModel?) {
        // The == true comparison makes a null model hide the fallback title.
        binding.textFallbackTitle.isVisible = videoModel?.isFallback == true
    }

    /**
     * Called from the focusView listener; a focused card gets the standard focused background and
     * an unfocused one gets a transparent background.
     */
    fun setFocused(isFocus: Boolean) {
        animateFocus(binding.frameHighlight, isFocus)

        binding.frameHighlight.background = AppCompatResources.getDrawable(
            context, when {
                isFocus -> R.drawable.bg_card_standard_view_focused
                else -> R.drawable.bg_transparent
            }
        )
    }
}
