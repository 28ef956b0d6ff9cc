package com.veltavo.tve.ui.recommendations

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import androidx.tvprovider.media.tv.TvContractCompat
import com.veltavo.tve.ui.components.models.CarouselItemModel
import java.util.concurrent.TimeUnit

object RecommendationUtils {
    const val SYNC_JOB_ID = 1

    /** Schedules the sync of the channel's programs after the delay. */
    fun scheduleProgramUpdate(context: Context, channelId: Long, delayMillis: Long = TimeUnit.HOURS.toMillis(6)) {
        val extras = PersistableBundle().apply { putLong(TvContractCompat.EXTRA_CHANNEL_ID, channelId) }
        val job = JobInfo.Builder(SYNC_JOB_ID, ComponentName(context, SyncProgramsJobService::class.java))
            .setExtras(extras)
            .setMinimumLatency(delayMillis)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build()
        context.getSystemService(JobScheduler::class.java)?.schedule(job)
    }

    /** The content id in a card's route, its last segment: "/shows/paris-eats" gives "paris-eats". */
    fun getContentId(item: CarouselItemModel): String = item.route.orEmpty().substringAfterLast('/')
}
