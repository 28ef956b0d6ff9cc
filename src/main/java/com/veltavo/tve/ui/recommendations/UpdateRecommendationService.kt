/*
 * Posts content-recommendation notifications for the Android TV home screen from an IntentService.
 * onHandleIntent gives the repository a channel id of -1 and subscribes to its recommendations.
 * Each item with a non-blank route goes to loadArtworkFor, which loads the item's image
 * asynchronously and then calls showNotification with an id derived from the item id. onCreate
 * obtains the NotificationManager once, and showNotification uses it to post. Each notification
 * opens AppLinkActivity with the content URI built by createIntent.
 */
package com.veltavo.tve.ui.recommendations

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import androidx.recommendation.app.ContentRecommendation
import com.veltavo.luna.utils.StringUtils
import com.veltavo.tve.presentation.activities.AppLinkActivity
import com.veltavo.tve.presentation.utils.ArtworkLoader
import com.veltavo.tve.ui.components.models.CarouselItemModel
import com.travelchannel.watcher.R
import org.koin.android.ext.android.inject

class UpdateRecommendationService : IntentService("RecommendationService") {

    private var notificationManager: NotificationManager? = null
    private val viewModel: RecommendationsRepository by inject()

    companion object

    private fun createIntent(homeRowItem: CarouselItemModel?): Intent {
        val intent = Intent(this, AppLinkActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("discovery-recommended-content://${homeRowItem?.let { RecommendationUtils.getContentId(it) }}")
        return intent
    }

    private fun showNotification(image: Bitmap?, homeRowItem: CarouselItemModel?, notificationId: Int) {
        try {
            val notification = ContentRecommendation.Builder()
                .setIdTag(homeRowItem?.imageUrl ?: "")
                .setContentImage(image)
                .setContentIntentData(ContentRecommendation.INTENT_TYPE_ACTIVITY, createIntent(homeRowItem), notificationId, null)
                .setTitle(homeRowItem?.title)
                .setText(homeRowItem?.description)
                .setBadgeIcon(R.drawable.ic_brand_logo)
                .build().getNotificationObject(applicationContext)
            val notificationIds = ArrayList<Int>()
            notificationIds.add(1)
            // Posting again under the same id replaces the earlier notification, so each item
            // keeps only one notification across runs.
            notificationManager?.notify(notificationId, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadArtworkFor(homeRowItem: CarouselItemModel?) {
        try {
            // Items with a null or empty id are skipped, because the notification id is derived
            // from the id.
            if (homeRowItem != null && !TextUtils.isEmpty(homeRowItem.id)) {
                ArtworkLoader.loadArtwork(
                    applicationContext,
                    homeRowItem.id,
                    homeRowItem.imageUrl
                ) { bitmap ->
                    // The notification id is derived from the numeric item id; the callback runs
                    // later, outside the enclosing try, so it has its own.
                    try {
                        // For an id " 42 ", trim and toLong give 42L, and Long.hashCode gives (42
                        // xor (42 ushr 32)).toInt() = 42. A non-numeric id throws
                        // NumberFormatException, and that item gets no notification.
                        showNotification(bitmap, homeRowItem, homeRowItem.id.trim().toLong().hashCode())
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateRecommendations(initialMovies: List<CarouselItemModel?>) {
        val movies = ArrayList<CarouselItemModel?>(initialMovies)
        movies.forEach { item ->
            if (StringUtils.isNotNullOrBlank(item?.route)) {
                loadArtworkFor(item)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // This guard keeps the manager from being looked up a second time.
        if (notificationManager == null) {
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // -1 is the same value SyncProgramsJobService treats as having no channel id.
        viewModel.setChannelId(-1L)
        viewModel.getRecommendations()
            .subscribe { updateRecommendations(it) }
    }
}
