/*
 * Publishes preview programs to an Android TV home-screen channel from a scheduled job. onStartJob
 * reads the channel id from the job extras, passes it to the injected repository and subscribes to
 * that repository's channel programs. Each non-null emission goes to syncPrograms, which checks
 * the channel and then calls insertPrograms; insertPrograms builds one row per item with
 * buildPreviewProgram. After that emission the job reschedules itself on API 24 and above and
 * reports completion. The subscription is kept in sync so that onStopJob can dispose it.
 */
package com.veltavo.tve.ui.recommendations

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import com.veltavo.luna.utils.StringUtils
import com.veltavo.tve.ui.components.models.CarouselItemModel
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

class SyncProgramsJobService : JobService() {

    /**
     * Koin injects this lazily, so the repository is first resolved when onStartJob uses it.
     */
    private val viewModel: RecommendationsRepository by inject()

    private var sync: Disposable? = null

    companion object

    private fun buildPreviewProgram(channelId: Long, shows: CarouselItemModel?): PreviewProgram {
        val showImage = shows?.imageUrl
        val logoUrlPrefix = if (StringUtils.isNotNullOrEmpty(shows?.route)) shows?.route?.substring(1) else ""

        return PreviewProgram.Builder().setChannelId(channelId)
            .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
            .setTitle(shows?.title)
            .setDescription(shows?.description)
            .setPosterArtUri(Uri.parse(showImage ?: ""))
            .setIntentUri(Uri.parse("discovery-recommended-content://$logoUrlPrefix"))
            .build()
    }

    private fun insertPrograms(
        channelId: Long,
        data: List<CarouselItemModel>?
    ): List<CarouselItemModel> {
        // The returned list holds every input item, in order, whether or not its insert produced a
        // URI. Null or empty input gives an empty list.
        val programList = ArrayList<CarouselItemModel>(data?.size ?: 0)
        if (!data.isNullOrEmpty()) {
            data.forEach { shows ->
                // Convert the item into a preview program
                val previewProgram = buildPreviewProgram(channelId = channelId, shows = shows)

                // Publish the program to the TV provider
                val programUri: Uri? = contentResolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, previewProgram.toContentValues())
                if (programUri != null) {
                    ContentUris.parseId(programUri)
                }
                programList.add(shows)
            }
        }
        return programList
    }

    private fun getChannelId(jobParameters: JobParameters): Long {
        // This yields -1 when the extras carry no channel id, and onStartJob treats -1 as having
        // nothing to sync.
        return jobParameters.extras.getLong(TvContractCompat.EXTRA_CHANNEL_ID, -1L)
    }

    private fun syncPrograms(channelId: Long, initialData: List<CarouselItemModel>) {
        val data = ArrayList<CarouselItemModel>(initialData)
        // Only the first row of the channel query is read. A null cursor or an empty result
        // inserts nothing.
        contentResolver.query(TvContractCompat.buildChannelUri(channelId), null, null, null, null)?.use { cursor ->
            if (cursor.moveToNext()) {
                // Programs are inserted only while the user shows the channel on the home screen.
                val channel = Channel.fromCursor(cursor)
                if (channel.isBrowsable()) {
                    insertPrograms(
                        channelId = channelId,
                        data = data
                    )
                }
                cursor.close()
            }
        }
    }

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        val channelId = getChannelId(jobParameters)
        // Returning false here tells the scheduler that no work is pending, so jobFinished is
        // never called for this run.
        if (channelId == -1L) return false

        viewModel.setChannelId(channelId)
        sync = viewModel.getChannelPrograms().subscribe {
            // A null emission neither syncs nor finishes the job, so the job stays open until a
            // non-null value arrives or it is stopped.
            it?.let { currentData ->
                syncPrograms(currentData.channelId, currentData.programs)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    RecommendationUtils.scheduleProgramUpdate(this, channelId)
                }
                jobFinished(jobParameters, false)
            }
        }
        // Returning true keeps the job running until jobFinished is called inside the
        // subscription.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        sync?.dispose()
        // Returning true asks the scheduler to retry the job after it has been stopped.
        return true
    }
}
