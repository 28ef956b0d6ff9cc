package com.veltavo.tve.domain.model

import androidx.annotation.DrawableRes

/** A network's logo: bundled with the app, or at a URL. */
sealed class ChannelLogo {
    data class Resource(@DrawableRes val resId: Int) : ChannelLogo()
    data class Url(val url: String) : ChannelLogo()
}

/** A network of the family, as onboarding shows it. */
data class ChannelBrand(val name: String, val logo: ChannelLogo)
