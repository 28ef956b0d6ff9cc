package com.veltavo.tve.ui.components.presenters

/** Counts the poster secondary grids on screens that are alive; while any is, they keep showing when empty. */
class ContentGridPresenter {
    private var started = 0

    fun isAvailable(): Boolean = started > 0

    fun start() {
        started++
    }

    fun stop() {
        if (started > 0) started--
    }
}
