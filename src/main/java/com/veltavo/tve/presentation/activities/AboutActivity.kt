/*
 * Shows the app's name and version in one text view built in code, with no layout file.
 */
package com.veltavo.tve.presentation.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.travelchannel.watcher.R

/** About the app: its name and its version. */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // versionName may be null, so orEmpty() passes an empty version string to the format
        // instead of null.
        val version = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        setContentView(TextView(this).apply { text = getString(R.string.app_name) + "\n" + getString(R.string.app_version, version) })
    }
}
