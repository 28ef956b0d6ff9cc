package com.veltavo.tve.ui.qrcode

import org.koin.core.module.Module
import org.koin.dsl.module

/** The QR code screens' parts; none joins the app yet. */
object QrCodeModule {
    fun getModule(): Module = module { }
}
