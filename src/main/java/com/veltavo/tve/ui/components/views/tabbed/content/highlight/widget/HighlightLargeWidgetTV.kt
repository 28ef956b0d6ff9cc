/*
 * Fills a large highlight card from a VideoModel and ties its focus, click, impression and
 * accessibility behaviour to that card. The bindingView getter inflates
 * HighlightLargeWidgetBinding and stores it in binding. bindModel then runs one setter per field
 * in a fixed order, and each setter writes text into an AtomText and picks its visibility.
 * Afterwards bindModel wires the click and focus listeners, records an impression and labels the
 * child views for accessibility. Every member that touches binding needs the getter to have run
 * first.
 */
package com.veltavo.tve.ui.components.views.tabbed.content.highlight.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.veltavo.common.ActivityHelper
import com.veltavo.tve.databinding.BadgeBinding
import com.veltavo.tve.databinding.HighlightLargeWidgetBinding
import com.veltavo.tve.extensions.animateFocus
import com.veltavo.tve.extensions.applyCardState
import com.veltavo.tve.extensions.formatPrefix
import com.veltavo.tve.extensions.progressPercent
import com.veltavo.tve.extensions.scheduledTimeText
import com.veltavo.tve.ui.components.models.ImageModel
import com.veltavo.tve.ui.components.models.ComponentModel
import com.veltavo.tve.ui.components.models.VideoModel
import com.veltavo.tve.ui.components.models.TextModel
import com.veltavo.tve.ui.components.utils.AccessibilityUtils
import com.veltavo.tve.ui.components.views.BaseCardView
import com.veltavo.tve.ui.components.views.atom.AtomText
import com.travelchannel.watcher.R

/**
 * Large highlight card shown inside tabbed content.
 */
class HighlightLargeWidgetTV
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCardView<VideoModel>(context, attrs, defStyleAttr) {
    // Assigned only inside the bindingView getter; if any setter reads it before that getter has
    // run, Kotlin throws UninitializedPropertyAccessException.
    private lateinit var binding: HighlightLargeWidgetBinding

    /**
     * This holds the reference for the badge binding
     * bound to the root of the inflated layout.
     */
    private val cardBinding: BadgeBinding = BadgeBinding.bind(binding.root)

    companion object {
        private const val VISIBILITY_GONE = View.GONE
    }

    // Marks the root with the model's card state, then labels twelve child views with the model id
    // and its label, or an empty label when the label is null.
    private fun setAccessibilityLabels(model: VideoModel) {
        binding.root.applyCardState(model, true)
        val id = model.id
        AccessibilityUtils.setLabels(
            listOf(
                binding.textLiveDescription,
                binding.textTime,
                binding.textLiveEpisodeTitle,
                cardBinding.cardImage,
                binding.textFallbackTitle,
                binding.badgeLive,
                binding.textLiveTitle,
                binding.textLiveAge,
                binding.textRatingDescriptor,
                binding.iconLock,
                binding.progressLive,
                binding.textHeader
            ),
            id,
            model.label.orEmpty()
        )
    }

    private fun setContentDescriptor(model: VideoModel) {
        // A null descriptor is bound as empty text, and the view is hidden with GONE so it takes
        // no space.
        binding.textRatingDescriptor.bindText(TextModel(model.contentDescriptor.orEmpty()))
        binding.textRatingDescriptor.visibility =
            if (model.contentDescriptor.isNullOrEmpty()) VISIBILITY_GONE else View.VISIBLE
    }

    private fun setContentImage(videoModel: VideoModel?) {
        // Compat padding is switched off, so the card image is not inset. A null model binds an
        // empty URL with the standard card corner radius.
        cardBinding.cardView.useCompatPadding = false
        cardBinding.cardImage.bindData(
            ImageModel(
                videoModel?.imageUrl ?: "",
                cornerRadius = resources.getDimension(R.dimen.cards_corner_radius).toInt()
            )
        )
    }

    private fun setDescription(model: ComponentModel) {
        binding.textLiveDescription.bindText(TextModel(model.description))
        binding.textLiveDescription.visibility =
            if (model.description.isEmpty()) VISIBILITY_GONE else View.VISIBLE
    }

    private fun setEpisodeName(model: VideoModel) {
        // The prefix is concatenated before the title, so a blank prefix and blank title give ""
        // and hide the view.
        val rawName: String = model.formatPrefix(context) + model.title
        binding.textLiveEpisodeTitle.bindText(TextModel(rawName))
        binding.textLiveEpisodeTitle.visibility = when {
            // INVISIBLE, not GONE, keeps the title's space in the layout. Fallback items hide it
            // even when the text is non-empty.
            rawName.isEmpty() || model.isFallback -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }

    private fun setFallbackMetadata(videoModel: VideoModel?) {
        // A fallback item forces the bar to full and shows the fallback title in place of the time
        // text.
        val isLive: Boolean = videoModel?.isFallback == true
        if (isLive) {
            binding.progressLive.progress = 100
        }
        binding.textTime.visibility = if (isLive) VISIBILITY_GONE else View.VISIBLE
        binding.textFallbackTitle.visibility = if (isLive) View.VISIBLE else VISIBILITY_GONE
    }

    private fun setHeadLine(model: VideoModel) {
        binding.textLiveTitle.bindText(TextModel(model.headline))
        binding.textLiveTitle.visibility =
            if (ActivityHelper.hasText(model.headline)) View.VISIBLE else VISIBILITY_GONE
    }

    private fun setIconDrawable(icon: Int) {
        binding.iconLock.visibility = View.VISIBLE
        binding.iconLock.setImageDrawable(
            ContextCompat.getDrawable(context, icon)
        )
    }

    private fun setItemClickListener(view: View) {
        // Taps on the root are forwarded to this card's own performClick, so click handling set on
        // the card applies. The view's own click sound is turned off.
        view.isSoundEffectsEnabled = false
        view.setOnClickListener { performClick() }
    }

    private fun setLiveBadgeVisibility(model: VideoModel) {
        binding.badgeLive.visibility = if (model.isLive) View.VISIBLE else VISIBILITY_GONE
    }

    private fun setLockPlayIcon(videoModel: VideoModel) {
        // The same ImageView is given the id icon_lock or icon_play, so code that looks it up by
        // id sees the current state.
        if (videoModel.isLocked()) {
            setIconDrawable(R.drawable.ic_huge_lock)
            binding.iconLock.id = R.id.icon_lock
        } else {
            setIconDrawable(R.drawable.ic_huge_play)
            binding.iconLock.id = R.id.icon_play
        }
    }

    private fun setProgress(videoModel: VideoModel) {
        // Sets the bar to whatever progressPercent returns; setFallbackMetadata may later
        // overwrite it.
        val progress: Int = videoModel.progressPercent()
        binding.progressLive.progress = progress
    }

    private fun setRating(model: VideoModel) {
        binding.textLiveAge.bindText(TextModel(model.rating.orEmpty()))
        binding.textLiveAge.visibility =
            if (model.rating.isNullOrEmpty()) VISIBILITY_GONE else View.VISIBLE
    }

    private fun setScheduledStartTime(videoModel: VideoModel) {
        val timeTextView: AtomText = binding.textTime
        timeTextView.bindText(TextModel(videoModel.scheduledTimeText()))
        // Visibility is read back from the view after binding, so an empty scheduled-time string
        // leaves an INVISIBLE placeholder.
        timeTextView.visibility =
            if (timeTextView.text.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    // Each read inflates a new layout, not attached to this view, and replaces binding. Reading it
    // twice leaves the setters writing to the second layout only.
    override val bindingView: View get() {
        binding = HighlightLargeWidgetBinding.inflate(
            LayoutInflater.from(context),
            this,
            false
        )
        return binding.root
    }

    override fun bindModel(model: VideoModel) {
        setLiveBadgeVisibility(model)
        setHeadLine(model)
        setEpisodeName(model)
        setDescription(model)
        setRating(model)
        setContentDescriptor(model)
        setScheduledStartTime(model)
        setContentImage(model)
        // The order matters here: a model reporting 40 percent is first set to 40, then
        // setFallbackMetadata raises it to 100 if the model is a fallback.
        setProgress(model)
        setFallbackMetadata(model)
        setLockPlayIcon(model)
        setItemClickListener(binding.root)
        setFocusChangeListener()
        trackImpression(model)
        setAccessibilityLabels(model)
    }

    /**
     * Whether the lock icon is shown instead of the play icon.
     */
    fun VideoModel.isLocked(): Boolean {
        // A fallback whose productId is not purchased always shows the play icon. Every other
        // model shows the lock only when isRestricted is true.
        if (isFallback && !ActivityHelper.isPurchased(productId)) return false
        return isRestricted
    }

    fun setHighlighted(isFocus: Boolean) {
        // Animates the highlight frame, then swaps its background between the focused card
        // drawable and a transparent one.
        binding.frameHighlight.animateFocus(isFocus)
        binding.frameHighlight.background = AppCompatResources.getDrawable(
            context,
            if (isFocus) R.drawable.bg_card_standard_view_focused else R.drawable.bg_transparent
        )
    }

    fun setFocusChangeListener() {
        // Only focusTarget drives the highlight, so focus on other children does not change the
        // frame.
        binding.focusTarget.setOnFocusChangeListener { _, isFocused ->
            this.setHighlighted(isFocused)
        }
    }

    fun trackImpression(model: VideoModel) {
        // Passes false as the second argument to impressionTracker.track for every bound model.
        impressionTracker.track(model, false)
    }
}
