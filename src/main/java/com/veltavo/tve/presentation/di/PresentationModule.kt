/*
 * Declares the Koin module of the screens' view models, each scoped to its owner through
 * viewModel. It also creates an AccessibilityViewModel anew on each request and holds a single
 * CallbackHandler.
 */
package com.veltavo.tve.presentation.di

import androidx.core.content.pm.PackageInfoCompat
import com.travelchannel.watcher.R
import com.veltavo.tve.domain.model.ChannelBrand
import com.veltavo.tve.domain.model.ChannelLogo
import com.veltavo.tve.presentation.viewmodel.AccountViewModel
import com.veltavo.tve.presentation.viewmodel.OnboardingViewModel
import com.veltavo.tve.presentation.viewmodel.SplashViewModel
import com.veltavo.tve.television.presentation.viewmodels.AccessibilityViewModel
import com.veltavo.tve.television.presentation.viewmodels.MenuViewModel
import com.veltavo.luna.features.callback.CallbackHandler
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/** The screens' view models. */
object PresentationModule {
    fun getModule(): Module = module {
        factory { AccessibilityViewModel(androidContext()) }
        single { CallbackHandler() }
        viewModel {
            val context = androidContext()
            // Reads the installed package's version code each time a SplashViewModel is built.
            // getLongVersionCode folds versionCodeMajor into the high bits on API 28 and later.
            val versionCode = PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(context.packageName, 0),
            )
            SplashViewModel(get(), get(), get(), versionCode)
        }
        viewModel {
            val appName = androidContext().getString(R.string.app_name)
            // The onboarding gets a one-entry brand list: the app's own name with the bundled
            // network logo.
            OnboardingViewModel(get(), get(), listOf(ChannelBrand(appName, ChannelLogo.Resource(R.drawable.network_logo))))
        }
        viewModel { MenuViewModel(get()) }
        viewModel { AccountViewModel(get(), get(), get(), get()) }
    }
}
