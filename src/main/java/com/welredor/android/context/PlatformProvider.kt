package com.welredor.android.context

/** The platform the SDK runs on, as its metrics name it. */
internal class PlatformProvider(val platformInfo: PlatformInfo)

data class PlatformInfo(val name: String)
