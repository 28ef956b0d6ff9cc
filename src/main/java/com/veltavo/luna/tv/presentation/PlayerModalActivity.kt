/*
 * Hosts PlayerFragment in one full-screen container and forwards each key event to the player
 * session's event publisher, when there is one. The fragment reads the video from the intent that
 * newIntent built, makes a Player from stored user attributes, and plays the video. The player's
 * callbacks send back presses, TV provider sign-in and up-next playback into this screen. The
 * provider is destroyed together with the fragment.
 */
package com.veltavo.luna.tv.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.veltavo.luna.data.models.ContentItem
import com.veltavo.luna.features.LoginFeature
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.ui.common.events.UserInput
import com.veltavo.player.ui.common.events.UserInputEvent
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.player.PlayerProvider
import com.veltavo.tve.player.UpNextContentMetaDataProvider
import com.veltavo.tve.player.model.PlayerParams
import com.veltavo.tve.player.model.PlayerSettings
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.player.userpreferences.PlayerUserPreferencesMapper
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import com.travelchannel.watcher.R
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

/** The player's screen: plays the video that its intent names. */
class PlayerModalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.playerContainer })
        // After a recreation the fragment manager restores PlayerFragment, so it is added only on
        // a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.playerContainer, PlayerFragment()).commitNow()
        }
    }

    /** The user's keys are also the player's input events (a pause ad hides at a key). */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // With no player session scope the key is not published; either way it is still dispatched
        // as usual.
        getKoin().getScopeOrNull(PLAYER_SESSION)?.get<EventPublisher>()?.publish(UserInputEvent(UserInput.Key(event)))
        return super.dispatchKeyEvent(event)
    }

    /**
     * The player, built into this screen's view: its back button closes the screen, a TV provider
     * link starts the sign-in, and the up-next card's video plays unless the user let it expire.
     */
    class PlayerFragment : Fragment() {
        private val playerProvider: PlayerProvider by inject()
        private val metaDataRepository: MetaDataRepository by inject()
        private val upNextContentMetaDataProvider: UpNextContentMetaDataProvider by inject()
        private val playerUserAttributesUpdater: PlayerUserAttributesUpdater by inject()
        private val loginHandler: LoginFeature.Handler by inject()
        /**
         * The player sets this through its autoPlayCancelled callback, and skipToNextCallback
         * reads it.
         */
        private var autoPlayCancelled = false
        lateinit var player: Player
            private set

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val intent = requireActivity().intent
            // The stored player attributes are mapped into the player's preference data; cellular
            // streaming is always allowed here.
            val settings = PlayerSettings(
                PlayerUserPreferencesMapper().toPlayerUserPreferencesData(playerUserAttributesUpdater.attributes()),
                streamOverCellular = true,
            )
            val params = PlayerParams(
                requireContext(), view as ViewGroup, settings, isLive = false,
                backButtonClickListener = { requireActivity().finish() },
                mvpdAuthCallback = { loginHandler.startLogin(requireContext(), this) },
                skipToNextCallback = { userClicked, next -> if (userClicked || !autoPlayCancelled) play(next, null) },
                autoPlayCancelled = { autoPlayCancelled = it },
            )
            // Must run before play, which uses this lateinit player.
            player = playerProvider.createPlayer(params)
            // A missing video ID throws here; the video and show names may be null.
            play(ContentItem(requireNotNull(intent.getStringExtra(EXTRA_VIDEO_ID)), intent.getStringExtra(EXTRA_VIDEO_NAME)),
                intent.getStringExtra(EXTRA_SHOW_NAME))
        }

        private fun play(video: ContentItem, showName: String?) {
            metaDataRepository.setMetaData(video.name, showName)
            // Up-next content is reset to null before every load, including loads started by
            // skipToNextCallback.
            upNextContentMetaDataProvider.setUpNextContent(null)
            player.load(ContentMetadata(video.id))
        }

        override fun onDestroy() {
            // The provider is released before the fragment's own teardown.
            playerProvider.destroy()
            super.onDestroy()
        }
    }

    companion object {
        private const val EXTRA_VIDEO_ID = "videoId"
        private const val EXTRA_VIDEO_NAME = "videoName"
        private const val EXTRA_SHOW_NAME = "showName"

        /**
         * Writes the three extras that PlayerFragment reads in onViewCreated; only the video ID is
         * required there.
         */
        fun newIntent(context: Context, videoId: String, videoName: String?, showName: String?): Intent =
            Intent(context, PlayerModalActivity::class.java)
                .putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra(EXTRA_VIDEO_NAME, videoName)
                .putExtra(EXTRA_SHOW_NAME, showName)
    }
}
