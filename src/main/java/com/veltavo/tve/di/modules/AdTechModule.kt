package com.veltavo.tve.di.modules

import android.content.Context
import android.content.SharedPreferences
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import com.veltavo.adtech.sdk.defaultsdk.createAdSdk
import com.veltavo.adtech.sdk.defaultsdk.createConsentMetadata
import com.veltavo.luna.LunaClient
import com.veltavo.luna.SessionManager
import com.travelchannel.watcher.R
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.onetrust.consents.OneTrustConsentsManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The ad SDK, made when the player first asks for it: the config's `adTech` section (without one,
 * every partner is left out) with the app's name and version, the app's session with the user's
 * consent, and the user's segments for the playback requests.
 */
object AdTechModule {
    fun getModule(): Module = module {
        single<AdSdk> {
            val context = androidContext()
            val config = (get<GetConfigUseCase>().getConfig()?.adTech ?: AdTechConfig()).copy(
                appName = context.getString(R.string.app_name),
                appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
            )
            val sessions = adSessions(get<LunaClient>().sessionManager, get(), context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE))
            AdSdk.createAdSdk(config, sessions, context, null, welredorSegmentsProvider = get())
        }
    }

    /**
     * The app's session as the ad SDK takes it, from each session on: its token, the user, and the
     * consent (the CMP's performance and targeting categories, C0002 and C0004, and the IAB TCF and
     * US privacy strings that the CMP keeps in the default preferences).
     */
    private fun adSessions(
        sessionManager: SessionManager,
        consents: OneTrustConsentsManager,
        preferences: SharedPreferences,
    ): StateFlow<SessionState> {
        val sessions = MutableStateFlow<SessionState>(SessionState.Uninitialized)
        sessionManager.userIds.subscribe {
            val session = sessionManager.session ?: return@subscribe
            val consented = consents.getConsentCategories().blockingGet().filter { it.consented }.map { it.id }
            sessions.value = SessionState.Session(
                sessionId = session.token,
                isLoggedIn = session.isLoggedIn(),
                consentManagementMetadata = createConsentMetadata(
                    c0004 = "C0004" in consented,
                    c0002 = "C0002" in consented,
                    iabTCF = preferences.getString("IABTCF_TCString", null),
                    iabUSPrivacy = preferences.getString("IABUSPrivacy_String", null),
                ),
                user = SessionState.Session.User(
                    isSubscriber = session.providerId != null,
                    ageRestriction = false,
                    email = null,
                    userId = session.userId,
                ),
            )
        }
        return sessions
    }
}
