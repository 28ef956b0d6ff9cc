package com.veltavo.adtech.core.services

import android.content.Context

/** What the SDK keeps of the app's context: the app's address, which describes its content. */
class ContextStorage(context: Context) {
    val descriptionUrl: String = "android-app://${context.packageName}"
}
