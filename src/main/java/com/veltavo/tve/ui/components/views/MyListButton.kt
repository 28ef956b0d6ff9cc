/*
 * Shows an add/remove list toggle whose icon, label and accessibility text follow a
 * MyListViewModel. A tap asks the view model to toggle, and the results come back as Rx streams.
 * Those streams are subscribed in onAttachedToWindow, after which load() is called. The handlers
 * swap the icon, announce the new state, enable or disable the button, push the favourite flag to
 * the injected FavouriteStateObserver, show toast views and ask the host page to refresh.
 * Detaching clears the subscriptions and the view model, so each attach subscribes anew.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.veltavo.common.ContextUtils
import com.veltavo.luna.data.models.ContentType
import com.veltavo.tve.databinding.MyListButtonBinding
import com.veltavo.tve.extensions.DrawableExtensions
import com.veltavo.tve.extensions.applyTint
import com.veltavo.tve.extensions.showLayoutToast
import com.veltavo.tve.extensions.showToastView
import com.veltavo.tve.presentation.PageHost
import com.veltavo.tve.ui.components.presenters.FavouriteStateObserver
import com.veltavo.tve.ui.components.utils.AccessibilityUtils
import com.veltavo.tve.ui.components.utils.announceForAccessibility
import com.veltavo.tve.ui.components.viewmodels.MyListViewModel
import com.veltavo.tve.ui.components.viewmodels.MyListViewModelInitializer
import com.travelchannel.watcher.R
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject

class MyListButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val viewModel: MyListViewModel = MyListViewModel()
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    private val addIcon =
        DrawableExtensions.loadDrawable(this, R.drawable.ic_info_dialog_add)
    private val checkedIcon =
        DrawableExtensions.loadDrawable(this, R.drawable.ic_info_dialog_checked)

    /**
     * Injected through Koin; both list-change handlers report the content id and its new favourite
     * flag here.
     */
    private val favouriteStateObserver: FavouriteStateObserver by inject()

    private val messageToastLayout: Int = R.layout.toast_message

    private val myListStringRes: Int = R.string.link_provider_my_list

    private val addedToastMessages: Map<ContentType, Int> =
        mapOf(
            ContentType.Episode to R.string.episode_added_to,
            ContentType.Show to R.string.show_added_to
        )

    private val removedToastMessages: Map<ContentType, Int> =
        mapOf(
            ContentType.Episode to R.string.episode_removed_from,
            ContentType.Show to R.string.show_removed_from
        )

    /**
     * Looked up on every read from the view model's current content type, not fixed at
     * construction.
     */
    private val addedToastMsg: Int
        get() = addedToastMessages[viewModel.contentType]
            ?: TODO("Not yet implemented")

    private val removedToastMsg: Int
        get() = removedToastMessages[viewModel.contentType]
            ?: TODO("Not yet implemented")

    private val disposables = CompositeDisposable()

    private val binding = MyListButtonBinding.inflate(LayoutInflater.from(context), this, true)
    private var hostListener: PageHost? = null

    /**
     * Kept in the companion, so one flag is shared by every MyListButton instance; the shown code
     * only ever sets it to true.
     */
    companion object {
        // Set once the button has been tapped.
        var isToggled = false
    }

    init {
        val color = context.obtainStyledAttributes(
            attrs,
            R.styleable.MyListButton,
            0, 0
        ).run {
            // Reads index 0 of the MyListButton styleable. If the attribute is absent the color is
            // 0, and that value still tints both icons and the label. recycle() must follow, as
            // the TypedArray is pooled.
            val color = getColor(0, 0)
            recycle()
            color
        }
        setColor(color)
        // handleClick runs before toggleMyList on every tap; the visible result arrives later
        // through the view model's streams.
        setOnClickListener {
            viewModel.handleClick()
            viewModel.toggleMyList()
            isToggled = true
        }

        // Uses the context directly when it is a PageHost, otherwise the activity found from it,
        // for example behind a ContextWrapper. If neither is a PageHost, the field stays null and
        // refreshPage emissions do nothing.
        if (context is PageHost) {
            hostListener = context
        } else {
            if (ContextUtils.getActivity(context) is PageHost) {
                hostListener = ContextUtils.getActivity(context) as? PageHost
            }
        }

        context.getString(R.string.action_button).let {
            AccessibilityUtils.setRoleDescription(this@MyListButton, it)
        }
    }

    private fun setColor(color: Int) {
        addIcon?.let { it.applyTint(color) }
        checkedIcon?.let { it.applyTint(color) }
        binding.listLabel.setTextColor(color)
    }

    fun setFavourite(isFavorite: Boolean) {
        viewModel.setFavourite(isFavorite)
    }

    /**
     * Inflates the layout with no parent and fills its message TextView if the layout has one,
     * then shows the view as a toast. The default layout serves the add/remove messages; the
     * link-provider message passes toast_message instead.
     */
    fun createMessageView(
        messageRes: Int,
        layoutRes: Int = R.layout.toast_my_list_add_remove
    ): View {
        val view =
            inflate(context, layoutRes, null)
        view.findViewById<AppCompatTextView>(R.id.message)?.apply {
            text = context?.getString(messageRes)
            accessibilityDelegate = createAccessibilityDelegate(messageRes)
        }
        view.context.showToastView(view)
        return view
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Every handler goes into one CompositeDisposable so that detaching can drop them
        // together.
        disposables.addAll(
            viewModel.addedState.subscribe {
                binding.listIcon.setImageDrawable(checkedIcon)
                this.contentDescription = context.getString(R.string.added)
                listOf(
                    binding.listIcon,
                    binding.listLabel
                ).announceForAccessibility(context.getString(R.string.added))
            },
            viewModel.removedState.subscribe {
                binding.listIcon.setImageDrawable(addIcon)
                this.contentDescription = context.getString(R.string.add)
                listOf(
                    binding.listIcon,
                    binding.listLabel
                ).announceForAccessibility(context.getString(R.string.add))
            },
            viewModel.addedToList.subscribe {
                // The favourite state is updated before the toast is shown, keyed by the view
                // model's content id.
                favouriteStateObserver.updateFavouriteState(viewModel.contentId, true)
                createMessageView(addedToastMsg)
            },
            viewModel.removedFromList.subscribe {
                favouriteStateObserver.updateFavouriteState(viewModel.contentId, false)
                createMessageView(removedToastMsg)
            },
            viewModel.linkProviderMessage.subscribe {
                createMessageView(myListStringRes, messageToastLayout)
            },
            viewModel.errors.subscribe {
                // The error toast layout is shown first, then the throwable goes to the view model
                // together with the toast_error text.
                context.showLayoutToast(R.layout.toast_error)
                viewModel.handleError(it, context?.getString(R.string.toast_error))
            },
            viewModel.enableButton.subscribe {
                this.isEnabled = true
            },
            viewModel.disableButton.subscribe {
                this.isEnabled = false
            },
            viewModel.refreshPage.subscribe {
                hostListener?.refresh()
            }
        )
        // Called only after every subscription above is registered.
        viewModel.load()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the current subscriptions but, unlike dispose(), leaves the container
        // usable for the next attach.
        disposables.clear()
        viewModel.clear()
    }

    fun createAccessibilityDelegate(messageRes: Int): AccessibilityDelegate =
        object : AccessibilityDelegate() {
            override fun onPopulateAccessibilityEvent(
                host: View,
                event: AccessibilityEvent
            ) {
                super.onPopulateAccessibilityEvent(host, event)
                // The spoken text is the message string followed directly by the my_list string,
                // with no separator between them.
                event.contentDescription =
                    context?.getString(messageRes) + context?.getString(R.string.my_list)
            }
        }

    fun initialize(myListViewModelInitializer: MyListViewModelInitializer) {
        viewModel.initialize(myListViewModelInitializer)
    }

    interface ActionListener {
        fun onAction()
    }
}
