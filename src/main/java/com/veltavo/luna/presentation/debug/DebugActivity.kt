/*
 * Shows the current session's user ID, TV provider and token as plain text in one TextView.
 */
package com.veltavo.luna.presentation.debug

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.luna.LunaClient
import org.koin.android.ext.android.inject

/** What a developer checks: the session's user, its TV provider and its token. */
class DebugActivity : AppCompatActivity() {
    private val lunaClient: LunaClient by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = lunaClient.sessionManager.session
        setContentView(
            TextView(this).apply {
                // Each field prints as "null" when there is no session or the provider is unset.
                text = "user: ${session?.userId}\nprovider: ${session?.providerId}\ntoken: ${session?.token}"
            },
        )
    }
}
