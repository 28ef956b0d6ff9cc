/*
 * Builds the up-next list for a renderer. It first picks the time the list should follow on from,
 * then hands the items, that time and the selected channel to
 * WatchLiveScheduleMapper.buildUpNextWithGap. That call adds a fallback in front when there is a
 * gap, and fills gaps between items. Display mode 1 takes its start from the live schedule, and
 * any other mode continues after the list already loaded.
 */
package com.veltavo.tve.ui.components.mappers

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.tve.extensions.selectedChannel
import com.veltavo.tve.extensions.selectedLiveSchedule
import java.util.Date

internal fun mapUpNextItems(
    componentRenderer: ComponentRenderer,
    upNextItems: List<CollectionItem>,
    loadedUpNextList: List<CollectionItem>?,
    onNowVideoScheduleEnd: Date?,
    watchLiveScheduleMapper: WatchLiveScheduleMapper?,
): List<CollectionItem> {
    // In other modes, the start is the end of the last loaded item, or else the first new item's
    // start, which gives no leading gap.
    val upNextStartTime: Date? = if (componentRenderer.displayOptions.mode != 1) {
        loadedUpNextList?.lastOrNull()?.content?.scheduleEnd
            ?: upNextItems.firstOrNull()?.content?.scheduleStart
    } else {
        val selectedScheduleEnd =
            componentRenderer.selectedLiveSchedule()?.scheduleEnd

        // In mode 1, the selected schedule's end is used only while it is still in the future,
        // then onNowVideoScheduleEnd if it is in the future, and otherwise the first item's start.
        // For example, a selected end of 10:00 read at 10:05 falls through to the on-now end.
        if (selectedScheduleEnd != null &&
            selectedScheduleEnd.after(
                Date(),
            )
        ) {
            componentRenderer.selectedLiveSchedule()?.scheduleEnd
        } else if (onNowVideoScheduleEnd == null || !onNowVideoScheduleEnd.after(Date())) {
            upNextItems.firstOrNull()?.content?.scheduleStart
        } else {
            onNowVideoScheduleEnd
        }
    }

    // With no mapper the result is an empty list, whatever the input.
    return watchLiveScheduleMapper?.let { mapper ->
        mapper.buildUpNextWithGap(
            upNextItems,
            upNextStartTime,
            componentRenderer.selectedChannel(),
        ).toMutableList().apply {
            // Only in mode 1, and only when the built list has at least two entries, a channel
            // placeholder goes to index 0.
            if (componentRenderer.displayOptions.mode == 1 && size > 1) {
                add(0, WatchLiveScheduleMapper().createUpNextPlaceholder(componentRenderer.selectedChannel()))
            }
        }.toList()
    } ?: emptyList()
}
