package com.veltavo.adtech.core.services

import android.content.Context

/** The ad SDK's services on the device, made once per SDK on the app's context. */
class CoreServices(val appContext: Context)
