/*
 * Checks the outcomes that CardViewsClickPresenter reports for card clicks, after a sign-in, and
 * after a video load. startApp launches the splash, waits until a session exists, and only then
 * takes the presenter from Koin. Every outcome goes through record, which appends (item, result)
 * to results in call order. decide removes the first entry right after dispatchCardClick returns,
 * so it relies on that call reporting synchronously. Clearing the session turns highlighting off,
 * and a video load made without a session fails without any callback.
 */
package com.veltavo.tve.presentation.presenters

import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.data.models.ShowSearchResult
import com.veltavo.tve.Host
import com.veltavo.tve.presentation.SignInOrigin
import com.veltavo.tve.presentation.fragments.SignInFragment.SignInResult
import com.veltavo.tve.ui.components.models.VideoModel
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class CardViewsClickPresenterTest {
    private val server = ApiStubServer().start()
    /**
     * Shared by all callbacks of a test; decide consumes from the front and the other tests read
     * it whole.
     */
    private val results = mutableListOf<Pair<Any, CardClickResult>>()
    private val record: (Any, CardClickResult) -> Unit = { item, result -> results.add(item to result) }
    private lateinit var presenter: CardViewsClickPresenter

    /**
     * A VideoModel whose highlight flags come from its fields. explicit has three states: null
     * means no explicit highlight, while true or false means an explicit highlight with that
     * value.
     */
    private data class Video(
        val explicit: Boolean? = null,
        val highlightable: Boolean = true,
        val active: Boolean = true,
        val available: Boolean = true,
        val blocked: Boolean = false,
    ) : VideoModel {
        /**
         * The fixed id "v-102" matches the videoId of the live-video item used in the sign-in
         * test.
         */
        override fun getId() = "v-102"
        override fun hasExplicitHighlight() = explicit != null
        override fun isExplicitHighlight() = explicit == true
        override fun isHighlightable() = highlightable
        override fun isHighlightActive() = active
        override fun isHighlightAvailable() = available
        override fun isHighlightBlocked() = blocked
    }

    @Before
    fun startApp() {
        Host.launchSplash(server)
        Host.runUntil { GlobalContext.get().get<LunaClient>().sessionManager.session != null }
        presenter = GlobalContext.get().get()
    }

    @After
    fun tearDown() = Host.stop(server)

    private fun decide(video: Video?, highlightedView: Boolean): CardClickResult {
        // A null video is passed with the string "item" as the clicked item, so the callback
        // always receives a non-null item.
        presenter.dispatchCardClick(video, video ?: "item", highlightedView, record)
        return results.removeAt(0).second
    }

    @Test
    fun `a card click is highlighted only for a signed-in user and a video the card's rules allow`() {
        // Expected outcomes, case by case: the default video is Highlighted; available or active
        // false gives Normal; explicit false gives Normal; explicit true gives Highlighted even
        // though available is false; highlightedView false with highlightable false is still
        // Highlighted; blocked gives Normal; a null video gives Normal.
        assertEquals(CardClickResult.Highlighted, decide(Video(), highlightedView = true))
        assertEquals(CardClickResult.Normal, decide(Video(available = false), highlightedView = true))
        assertEquals(CardClickResult.Normal, decide(Video(active = false), highlightedView = true))
        assertEquals(CardClickResult.Normal, decide(Video(explicit = false), highlightedView = true))
        assertEquals(CardClickResult.Highlighted, decide(Video(explicit = true, available = false), highlightedView = true))
        assertEquals(CardClickResult.Highlighted, decide(Video(highlightable = false), highlightedView = false))
        assertEquals(CardClickResult.Normal, decide(Video(blocked = true), highlightedView = false))
        assertEquals(CardClickResult.Normal, decide(null, highlightedView = false))

        // With the session cleared, even the default video on a highlighted view is Normal.
        GlobalContext.get().get<LunaClient>().clearSession()
        assertEquals(CardClickResult.Normal, decide(Video(), highlightedView = true))
    }

    @Test
    fun `after a sign-in from a row item, a video item's click goes on with its first video`() {
        // A PublishSubject delivers only what is emitted after subscription, so both items
        // subscribe before any result is sent.
        val signIn = PublishSubject.create<SignInResult>()
        val liveVideo = CollectionItem("102", "Desert Roads", type = ComponentType.ComponentTypeConstants.LIVE_VIDEO, videoId = "v-102")
        val link = CollectionItem("103", "About")
        presenter.subscribeSignIn(liveVideo, signIn, record)
        presenter.subscribeSignIn(link, signIn, record)

        signIn.onNext(SignInResult.Cancelled)
        // A cancelled sign-in reports Other for each subscribed item, in subscription order.
        assertEquals(listOf(liveVideo to CardClickResult.Other, link to CardClickResult.Other), results)
        results.clear()

        signIn.onNext(SignInResult.SignedIn(SignInOrigin.DEFAULT_ROW_ITEM))
        // After a sign-in from DEFAULT_ROW_ITEM, the link reports Normal first; the live video's
        // report comes later because its video is loaded from the server first.
        Host.runUntil { results.size == 2 }
        assertEquals(link to CardClickResult.Normal, results[0])
        val (video, result) = results[1]
        // The reported item is no longer the CollectionItem but the loaded ShowSearchResult,
        // titled "Desert Roads".
        assertEquals("Desert Roads", (video as ShowSearchResult).title)
        assertEquals(CardClickResult.Normal, result)
    }

    @Test
    fun `a video that the API lacks keeps the clicked item, and a failed load never calls back`() {
        val errors = mutableListOf<Throwable>()
        // The planted tree keeps every Throwable passed to Timber, so the failed load can be
        // observed even though it never calls back.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                t?.let(errors::add)
            }
        })
        // "v-none" has no video on the server, so the original "item" comes back with Normal.
        presenter.loadVideoAndNotify("v-none", "item", record)
        Host.runUntil { results.isNotEmpty() }
        assertEquals(listOf("item" to CardClickResult.Normal), results)

        GlobalContext.get().get<LunaClient>().clearSession()
        // Without a session the load fails with a LunaClient.ApiException, which is logged, and
        // results stays at its single earlier entry.
        presenter.loadVideoAndNotify("v-102", "item", record)
        Host.runUntil { errors.isNotEmpty() }
        assertTrue(errors.single() is LunaClient.ApiException)
        assertEquals(1, results.size)
        // uprootAll removes every planted tree, not only this one, and it runs only when the
        // assertions above pass.
        Timber.uprootAll()
    }
}
