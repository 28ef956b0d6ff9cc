/*
 * Plain stand-in for the Comscore module, whose SDK no registry serves: see PlainAdModules.kt. It
 * is made only for a site with a Comscore market, with the configuration the app's section maps to.
 */
package com.veltavo.adtech.comscore.bootstrap

import android.content.Context
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.services.PlayerViewSizeProvider
import com.veltavo.adtech.sdk.defaultsdk.PlainAdModuleFactory

fun bootstrapComscoreModule(
    comscoreMetadata: ComscoreMetadata,
    context: Context,
    playerViewSizeProvider: PlayerViewSizeProvider,
): AdModule.AdModuleFactory = PlainAdModuleFactory()
