package com.veltavo.tve.data.model

import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import kotlinx.serialization.Serializable

/** The app's remote config, as the API serves it. */
@Serializable
data class AppConfigData(
    val versions: Versions? = null,
    val refreshedToken: RefreshedToken? = null,
    val navBarItems: List<NavBarEntry> = emptyList(),
    /** A one-network app: onboarding shows no family of networks. */
    val singleNetwork: Boolean = false,
    val urls: Urls? = null,
    val heroCarousel: HeroCarousel? = null,
    /** The sites where a TV provider sign-in is completed. */
    val signInDomains: List<String> = emptyList(),
    /** The player's feature settings. */
    val playerSDKFeatureConfig: PlayerSDKFeatureConfig? = null,
    val features: FeaturesConfig? = null,
    /** The ad SDK's settings. */
    val adTech: AdTechConfig? = null,
)

/** The app's features: whether the player's error view offers a retry. */
@Serializable
data class FeaturesConfig(val playbackErrorRetry: PlaybackErrorRetry? = null)

@Serializable
data class PlaybackErrorRetry(val retryButtonEnabled: Boolean? = null)

/** How the hero carousel rotates: the seconds between pages. */
@Serializable
data class HeroCarousel(val rotationTimeIntervalInSeconds: Long? = null)

/** Where the app sends users for help. */
@Serializable
data class Urls(val helpUrl: String? = null)

/** A side nav entry: its title, the route of its page and its icon. */
@Serializable
data class NavBarEntry(val title: String, val route: String, val iconUrl: String = "")

/**
 * The app versions the API supports. Below minVersionCode the app must be updated; the other
 * fields are what the update screen shows.
 */
@Serializable
data class Versions(
    val minVersionCode: Long = 0,
    val updateHeader: String? = null,
    val updateMessage: String? = null,
    val ctaText: String? = null,
    val helpURL: String? = null,
    val hideCTA: Boolean? = null,
    val helpTextVisibility: Boolean? = null,
    val textColor: String? = null,
)

/** What the app tells a user whose session the API ended. */
@Serializable
data class RefreshedToken(val logoutToastMessage: String? = null)
