/*
 * Loads the "account" page from LunaClient on an IO thread and splits it on the main thread: the
 * component with id "account-header" feeds the Header holder, the items of every other component
 * become the menu list, and pageLoaded fires after each successful load. Menu picks and opt-in
 * results reach the screen as one-shot AccountEvents through the events LiveEvent. A failed load
 * goes to errorState and sets refreshPending again so the load can be repeated. Saving email needs
 * a session with a providerId: without one, saveEmail sets saveEmailPending and starts login
 * instead. Every page subscription is held in one CompositeDisposable that onCleared disposes.
 */
package com.veltavo.tve.presentation.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.travelchannel.watcher.R
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.Page
import com.veltavo.luna.features.LoginFeature
import com.veltavo.luna.presentation.models.ErrorState
import com.veltavo.luna.utils.LiveEvent
import com.veltavo.tve.domain.model.AccountEvent
import com.veltavo.tve.domain.model.WebViewData
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.presentation.utils.ErrorOverlayHandler
import com.veltavo.tve.ui.components.utils.AnalyticsScreen
import com.veltavo.tve.ui.components.utils.ClickElement
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The account screen: the API's account page (its header and its link menu), the links' screens,
 * the updates by email (for a user signed in with a TV provider) or by text, the error of a failed
 * load, and the screen's analytics.
 */
class AccountViewModel(
    private val lunaClient: LunaClient,
    private val eventTracker: EventTracker,
    private val loginHandler: LoginFeature.Handler,
    private val preferences: SharedPreferences,
) : ViewModel() {

    /** The page's header: its logo when it has one, else its title. */
    class Header {
        /**
         * Both flags start false, so neither the logo nor the title shows before the first update.
         */
        private val logo = MutableLiveData(false)
        private val titleShown = MutableLiveData(false)
        private var logoUrl = ""
        private var title = ""

        fun showLogo(): LiveData<Boolean> = logo
        fun showTitle(): LiveData<Boolean> = titleShown
        fun logoUrl(): String = logoUrl
        fun title(): String = title

        /**
         * Hides the title that update turned on as a fallback. If the logo never loads, this is
         * not called and the title stays shown.
         */
        fun onLogoLoaded() {
            titleShown.value = false
        }

        /**
         * The title is always shown first, and the logo only for a non-empty URL:
         * update("Account", "") leaves the logo off and the title on. With a URL both are on until
         * onLogoLoaded hides the title. The strings are set before the LiveData changes, so an
         * observer that reads title() or logoUrl() on the change sees the new values.
         */
        fun update(title: String, logoUrl: String) {
            this.title = title
            this.logoUrl = logoUrl
            titleShown.value = true
            logo.value = logoUrl.isNotEmpty()
        }
    }

    private val header = Header()
    private val events = LiveEvent<AccountEvent>()
    private val items = MutableLiveData<List<CollectionItem>>()
    private val error = MutableLiveData<ErrorState>(ErrorState.Hidden)
    private val loaded = LiveEvent<Unit>()
    private val errorHandler = ErrorOverlayHandler()
    private val disposables = CompositeDisposable()
    private var screenName: String? = null
    /**
     * Starts true, so a load is pending before the first refresh. refresh clears it, and only a
     * failed load sets it again.
     */
    private var refreshPending = true
    /**
     * True only from a saveEmail call without a provider until the next saveEmail call with one.
     */
    private var saveEmailPending = false

    fun header(): Header = header
    fun accountEvents(): LiveData<AccountEvent> = events
    fun menuItems(): LiveData<List<CollectionItem>> = items
    fun errorState(): LiveData<ErrorState> = error
    fun pageLoaded(): LiveData<Unit> = loaded
    fun errorHandler(): ErrorOverlayHandler = errorHandler
    fun currentScreenName(): String? = screenName
    fun isRefreshPending(): Boolean = refreshPending
    fun isSaveEmailPending(): Boolean = saveEmailPending

    /**
     * The flag is cleared before the request starts, so a check made during the load sees nothing
     * pending.
     */
    fun refresh() {
        refreshPending = false
        Single.fromCallable { lunaClient.page(PAGE) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::show) {
                // On failure the pending flag is set again and the error shows the throwable's
                // message, or an empty string when the message is null.
                refreshPending = true
                error.value = ErrorState.Shown(it.message.orEmpty())
            }
            .addTo(disposables)
    }

    fun retry() = refresh()

    fun onErrorShown() {
        error.value = ErrorState.Hidden
    }

    /**
     * The click is tracked before the event, with isNavigating true, so it is recorded as a
     * non-context click. An id with no match in the when opens a web view with the item's route,
     * title and id.
     */
    fun onMenuItemSelected(item: CollectionItem) {
        trackLinkClick(item.title, isNavigating = true)
        events.value = when (item.id) {
            MY_LIST -> AccountEvent.OpenMyList(item.route)
            ABOUT -> AccountEvent.OpenAbout
            DEBUG -> AccountEvent.OpenDebug
            NOTIFICATIONS -> AccountEvent.OpenNotificationSettings
            else -> AccountEvent.OpenWebView(WebViewData(item.route, item.title, item.id))
        }
    }

    /** Updates by email go to the account of the user's TV provider: without one, sign-in comes first. */
    fun saveEmail(context: Context, fragment: Fragment) {
        // No session at all, or a session without a providerId, both count as not signed in with a
        // provider.
        if (lunaClient.sessionManager.session?.providerId == null) {
            saveEmailPending = true
            loginHandler.startLogin(context, fragment)
            return
        }
        // Cleared before saving, so a later reading of the pending flag does not trigger the save
        // again.
        saveEmailPending = false
        optIn(KEY_EMAIL_UPDATES, context.getString(R.string.email_saved))
    }

    fun savePhone(context: Context) = optIn(KEY_PHONE_UPDATES, context.getString(R.string.phone_saved))

    fun trackScreenView(screen: AnalyticsScreen, contentLoadTime: Long, screenPaintTime: Long) {
        screenName = screen.screenName
        eventTracker.trackBrowseEvent(BrowseEvent(screen.screenName, contentLoadTime, screenPaintTime))
    }

    /**
     * isContextClick is the inverse of isNavigating: a click that navigates is never a context
     * click.
     */
    fun trackLinkClick(linkText: String, isNavigating: Boolean) {
        eventTracker.trackClickEvent(
            ClickEvent(element = ClickElement.LINK.value, isContextClick = !isNavigating, targetText = linkText),
        )
    }

    fun trackErrorCtaClick(label: String) {
        eventTracker.trackClickEvent(ClickEvent(element = ClickElement.ERROR_CTA.value, targetText = label))
    }

    /**
     * The message is sent as "title: message", the screen is always ACCOUNT, and the third
     * argument is null.
     */
    fun trackErrorDialog(title: String, message: String, ctas: List<ErrorPayload.ErrorCTA>) {
        eventTracker.trackEvent(
            ErrorPayload(AnalyticsScreen.ACCOUNT.screenName, "$title: $message", null, ctas),
        )
    }

    /**
     * Disposing cancels any page load still in flight, so show and the error handler are not
     * called after the view model is cleared.
     */
    override fun onCleared() = disposables.dispose()

    private fun show(page: Page) {
        // Only the first component with the header id is used. Without one, the page title is
        // shown and the logo URL is empty, so no logo shows.
        val headerItem = page.components.firstOrNull { it.id == HEADER }
        header.update(headerItem?.title ?: page.title, headerItem?.items?.firstOrNull()?.imageUrl.orEmpty())
        // The header component is left out. Components with null items add nothing, and the order
        // of components and their items is kept.
        items.value = page.components.filter { it.id != HEADER }.flatMap { it.items.orEmpty() }
        // Fires only after the header and the items are set, so an observer of this event sees
        // both up to date.
        loaded.value = Unit
    }

    private fun optIn(key: String, savedMessage: String) {
        // commit writes synchronously and returns whether the write succeeded: true gives the
        // toast with the saved message, false gives the error toast.
        events.value = if (preferences.edit().putBoolean(key, true).commit()) {
            AccountEvent.ShowToast(savedMessage)
        } else {
            AccountEvent.ShowErrorToast
        }
    }

    companion object {
        const val KEY_EMAIL_UPDATES = "account_email_updates"
        const val KEY_PHONE_UPDATES = "account_phone_updates"
        private const val PAGE = "account"
        private const val HEADER = "account-header"
        private const val MY_LIST = "my-list"
        private const val ABOUT = "about"
        private const val DEBUG = "debug"
        private const val NOTIFICATIONS = "notifications"
    }
}
