package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A card that shows one model. Its content is the view that bindingView gives, read once, when the
 * card is made; the card's impressions go to the impression tracker.
 */
abstract class BaseCardView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    abstract val bindingView: View

    protected val impressionTracker: ImpressionTracker by inject()

    init {
        @Suppress("LeakingThis")
        addView(bindingView)
    }

    abstract fun bindModel(model: T)
}
