package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.travelchannel.watcher.R
import com.veltavo.luna.tv.presentation.LunaMainActivity
import com.veltavo.tve.deeplink.DeepLinkManager
import org.koin.android.ext.android.inject

/** The launcher activity: hosts the splash screen's navigation graph. */
class SplashActivity : AppCompatActivity() {
    private val deepLinkManager: DeepLinkManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) deepLinkManager.setDeepLink(intent?.data)
        setContentView(R.layout.activity_splash)
    }

    /** Leaves the splash for the main screen. */
    fun launchMain() {
        startActivity(Intent(this, LunaMainActivity::class.java))
        finish()
    }

    /** Starts the splash again from the beginning. */
    fun restartSplash() {
        startActivity(Intent(this, SplashActivity::class.java).setData(intent?.data))
        finish()
    }

    /** Onboarding is done: on to the main screen. */
    fun goToHome(isMaybeLaterClicked: Boolean) {
        launchMain()
    }

    /** Onboarding is done: the splash routes again, now past onboarding. */
    fun goToSplash() {
        restartSplash()
    }

    fun finishActivity() {
        finish()
    }
}
