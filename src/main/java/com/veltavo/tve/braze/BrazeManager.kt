package com.veltavo.tve.braze

import android.content.Context
import com.braze.Braze

/**
 * The app's access to Braze. A user id given before Braze is set up is kept and handed on
 * when setup has run.
 */
class BrazeManager(private val context: Context) {
    var isStarted = false
        private set
    var userId: String? = null
        private set

    fun changeUser(userId: String) {
        this.userId = userId
        if (isStarted) Braze.getInstance(context).changeUser(userId)
    }

    internal fun start() {
        isStarted = true
        userId?.let { Braze.getInstance(context).changeUser(it) }
    }
}
