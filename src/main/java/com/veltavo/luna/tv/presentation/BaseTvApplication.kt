package com.veltavo.luna.tv.presentation

import android.app.Application

/** The application base of the Luna TV apps. */
open class BaseTvApplication : Application()
