package com.veltavo.adtech.googlepal.core

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The app that Google PAL runs in: its site. */
data class PalAppMetadata(val siteId: SiteId?)

fun toPalAppMetadata(siteId: SiteId?): PalAppMetadata = PalAppMetadata(siteId)

/** The consent that each nonce is requested under: PAL may keep data when the user accepts targeting. */
fun createNonceRequestFlow(sessions: StateFlow<SessionModel?>, scope: CoroutineScope): StateFlow<ConsentSettings> =
    sessions.map { it.toConsentSettings() }.stateIn(scope, SharingStarted.Eagerly, sessions.value.toConsentSettings())

/**
 * Whether Google PAL may track the user: once a session exists whose user neither limits ad
 * tracking nor opted out, on any device and site.
 */
fun createPalEnabledFlow(
    sessions: StateFlow<SessionModel?>,
    scope: CoroutineScope,
    deviceType: DeviceType,
    appMetadata: PalAppMetadata,
): StateFlow<Boolean> = sessions.map { it.allowsTracking() }.stateIn(scope, SharingStarted.Eagerly, sessions.value.allowsTracking())

private fun SessionModel?.toConsentSettings() = ConsentSettings(allowStorage = this?.consentModel?.marketingEnabled == true)

private fun SessionModel?.allowsTracking() = this != null && limitAdTracking != true && userOptOut != true
