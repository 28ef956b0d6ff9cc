package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.travelchannel.watcher.R
import com.veltavo.luna.tv.presentation.LunaMainActivity
import com.veltavo.tve.deeplink.DeepLinkManager
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.presentation.fragments.OnboardingFragment
import com.veltavo.tve.presentation.fragments.SingleNetworkOnboardingFragment
import org.koin.android.ext.android.inject

/** The launcher activity: hosts the splash screen's navigation graph. */
class SplashActivity : AppCompatActivity() {
    private val deepLinkManager: DeepLinkManager by inject()

    private val getConfigUseCase: GetConfigUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The config selects the onboarding variant that the nav graph's onboarding opens.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == OnboardingFragment::class.java.name && getConfigUseCase.getConfig()?.singleNetwork == true) {
                    SingleNetworkOnboardingFragment()
                } else {
                    super.instantiate(classLoader, className)
                }
        }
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
