/*
 * Configures Braze from the app's string resources, with push deep links handled automatically,
 * then marks the manager started so a user id kept earlier reaches Braze.
 */
package com.veltavo.tve.braze

import android.app.Application
import com.braze.Braze
import com.braze.configuration.BrazeConfig
import com.travelchannel.watcher.R

/** Configures the Braze SDK for the app, then starts the app's BrazeManager. */
class BrazeSetup {
    fun init(application: Application, brazeManager: BrazeManager) {
        val config = BrazeConfig.Builder()
            .setApiKey(application.getString(R.string.braze_api_key))
            .setCustomEndpoint(application.getString(R.string.braze_endpoint))
            .setHandlePushDeepLinksAutomatically(true)
            .build()
        Braze.configure(application, config)
        // Must follow configure, since start may call Braze at once with the kept user id.
        brazeManager.start()
    }
}
