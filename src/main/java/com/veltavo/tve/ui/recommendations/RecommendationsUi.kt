package com.veltavo.tve.ui.recommendations

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit

/** Keeps the TV home screen's recommendations in step with the repository. */
class RecommendationsUi(private val context: Context) {
    var repository: RecommendationsRepository? = null
        private set

    /** Schedules the periodic sync of the home screen channel. */
    fun attach(repository: RecommendationsRepository) {
        this.repository = repository
        val job = JobInfo.Builder(SYNC_JOB_ID, ComponentName(context, SYNC_SERVICE))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPeriodic(TimeUnit.HOURS.toMillis(6))
            .build()
        context.getSystemService(JobScheduler::class.java)?.schedule(job)
    }

    companion object {
        const val SYNC_JOB_ID = 1
        const val SYNC_SERVICE = "com.veltavo.tve.ui.recommendations.SyncProgramsJobService"
    }
}
