package com.veltavo.tve.ui.recommendations

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.tvprovider.media.tv.TvContractCompat
import com.travelchannel.watcher.R
import timber.log.Timber

/** Keeps the app's TV home screen channel in step with the repository. */
class RecommendationsUi(private val context: Context, private val preferences: SharedPreferences) {

    /**
     * Publishes the app's channel, once, and schedules the sync of its programs. Before Android O
     * the home screen shows recommendation notifications instead, which the service posts.
     */
    fun attach(repository: RecommendationsRepository) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(Intent(context, UpdateRecommendationService::class.java))
            return
        }
        var channelId = preferences.getLong(KEY_CHANNEL_ID, -1L)
        if (channelId == -1L) {
            val channel = ContentValues().apply {
                put(TvContractCompat.Channels.COLUMN_TYPE, TvContractCompat.Channels.TYPE_PREVIEW)
                put(TvContractCompat.Channels.COLUMN_DISPLAY_NAME, context.getString(R.string.app_name))
            }
            val uri = try {
                context.contentResolver.insert(TvContractCompat.Channels.CONTENT_URI, channel)
            } catch (e: RuntimeException) {
                Timber.w(e, "no TV provider")
                null
            } ?: return
            channelId = ContentUris.parseId(uri)
            preferences.edit().putLong(KEY_CHANNEL_ID, channelId).apply()
        }
        repository.setChannelId(channelId)
        RecommendationUtils.scheduleProgramUpdate(context, channelId, 0)
    }

    private companion object {
        const val KEY_CHANNEL_ID = "recommendations_channel_id"
    }
}
