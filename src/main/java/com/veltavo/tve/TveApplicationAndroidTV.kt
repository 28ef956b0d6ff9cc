/*
 * Boots the Android TV application by starting Koin dependency injection and then wiring
 * process-wide observers, activity callbacks and third-party SDKs. Every `by inject()` delegate
 * here resolves lazily from the Koin container, so onCreate calls startKoin before touching any of
 * them, including the class-level properties. After that it attaches consent, discovery-event,
 * advertising-id and recommendation components and registers reporting, tracking and Braze
 * activity callbacks. It then installs a global RxJava error handler, starts observing user id
 * changes and initializes Prism last.
 */
package com.veltavo.tve

import androidx.lifecycle.ProcessLifecycleOwner
import com.braze.BrazeActivityLifecycleCallbackListener
import com.veltavo.luna.LunaService
import com.veltavo.luna.tv.presentation.BaseTvApplication
import com.veltavo.luna.tv.presentation.PlayerModalActivity
import com.veltavo.tve.braze.BrazeManager
import com.veltavo.tve.braze.BrazeSetup
import com.veltavo.tve.data.di.DataModule
import com.veltavo.tve.data.di.DataModuleProvider
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.data.reporting.ReportingLifecycleCallbacks
import com.veltavo.tve.di.AppModuleProvider
import com.veltavo.tve.di.modules.ApiModule
import com.veltavo.tve.di.modules.NetworkModule
import com.veltavo.tve.di.modules.AdTechModule
import com.veltavo.tve.di.modules.PlayerModule
import com.veltavo.tve.di.modules.SegmentsModule
import com.veltavo.tve.di.modules.StorageModule
import com.veltavo.tve.domain.di.DomainModule
import com.veltavo.tve.domain.di.DomainModuleProvider
import com.veltavo.tve.domain.usecases.ObserveSonicUserIdChanged
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.onetrust.consents.ConsentsManager
import com.veltavo.tve.presentation.AppPresentationModule
import com.veltavo.tve.presentation.activities.ActivityLifecycleTracker
import com.veltavo.tve.presentation.activities.DeepLinkActivity
import com.veltavo.tve.presentation.activities.LaunchActivity
import com.veltavo.tve.presentation.activities.NetworkErrorActivity
import com.veltavo.tve.presentation.activities.SplashActivity
import com.veltavo.tve.presentation.di.PresentationModule
import com.veltavo.tve.presentation.di.PresentationModuleProvider
import com.veltavo.tve.prism.PrismManager
import com.veltavo.tve.prism.PrismSdk
import com.veltavo.tve.ui.components.utils.AdvertisingIdUtils
import com.veltavo.tve.ui.qrcode.QrCodeModule
import com.veltavo.tve.ui.recommendations.RecommendationsRepository
import com.veltavo.tve.ui.recommendations.RecommendationsUi
import com.travelchannel.watcher.R
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber
import java.io.IOException

class TveApplicationAndroidTV @JvmOverloads constructor() :
    BaseTvApplication() {

    companion object {}

    init {
        // Runs at construction, before onCreate and before Koin has been started.
        LunaService.Companion.configure(false)
    }

    /**
     * These three properties are lazy delegates and are first read inside onCreate after
     * startKoin: brazeManager by brazeSetup.init, sonicUserIdChanged by observe, and prismManager
     * by initPrism.
     */
    val brazeManager: BrazeManager by inject()
    val prismManager: PrismManager by inject()
    val sonicUserIdChanged: ObserveSonicUserIdChanged by inject()

    override fun onCreate() {
        super.onCreate()
        // Start Koin
        startKoin {
            modules(
                listOf(
                    ApiModule.getModule(),
                    NetworkModule.getModule(),
                    DataModule.getModule(),
                    DomainModule.getModule(),
                    PresentationModule.getModule(),
                    AppPresentationModule.getModule(),
                    AppModuleProvider.getModule(),
                    StorageModule.getModule(),
                    DataModuleProvider.getModule(),
                    DomainModuleProvider.getModule(),
                    PresentationModuleProvider.getModule(),
                    QrCodeModule.getModule(),
                    SegmentsModule.getModule(),
                    PlayerModule.getModule(),
                    AdTechModule.getModule(),
                ),
            )
            // Registers this application as the Android Context that module definitions can
            // request.
            androidContext(this@TveApplicationAndroidTV)
        }

        val consentsManager: ConsentsManager by inject()
        // The consents manager is added as an observer of the process lifecycle before init is
        // called on it.
        ProcessLifecycleOwner.get().lifecycle.addObserver(consentsManager)
        consentsManager.init()

        val brazeSetup: BrazeSetup by inject()
        brazeSetup.init(this, brazeManager)
        registerBrazeActivityCallbacks()

        // Reporting callbacks and the activity tracker are registered after the Braze listener, so
        // the platform invokes all three for every activity in that order.
        registerActivityLifecycleCallbacks(ReportingLifecycleCallbacks())

        val activityLifecycleTracker = ActivityLifecycleTracker(this)
        registerActivityLifecycleCallbacks(activityLifecycleTracker)

        val discoveryEventTracker: DiscoveryEventTracker by inject()
        ProcessLifecycleOwner.get().lifecycle.addObserver(discoveryEventTracker)
        val eventTracker: EventTracker by inject()
        // The same discovery tracker instance observes the process lifecycle and is registered
        // with the event tracker under the key "trav".
        eventTracker.addTracker(discoveryEventTracker, "trav")

        val advertisingIdUtils: AdvertisingIdUtils by inject()
        ProcessLifecycleOwner.get().lifecycle.addObserver(advertisingIdUtils)

        val recommendationsRepository: RecommendationsRepository by inject()
        val recommendationsUi: RecommendationsUi by inject()
        // Links the recommendations UI to its repository once, at process start.
        recommendationsUi.attach(recommendationsRepository)

        // IO and interruption errors are ignored, any other error with a message is logged
        val errorHandler: (Throwable) -> Unit = {
            when (it) {
                is IOException, is InterruptedException -> {
                }
                else -> {
                    // Errors whose message is null are dropped. For example, an
                    // IllegalStateException("boom") is logged through the unhandled_error_tv
                    // format string, while an exception with no message logs nothing.
                    it.message?.let { message ->
                        Timber.d(getString(R.string.unhandled_error_tv, message))
                    }
                }
            }
        }

        // Replaces RxJava's global handler for errors that cannot be delivered to a subscriber.
        // Without a handler, RxJava passes them to the thread's uncaught exception handler, which
        // can crash the app.
        RxJavaPlugins.setErrorHandler(errorHandler)

        sonicUserIdChanged.observe()

        initPrism()
    }

    /**
     * Builds the set of activity classes that the Braze lifecycle listener skips when tracking:
     * the splash, launch, network-error, deep-link and player modal screens. Any other activity is
     * tracked.
     */
    fun registerBrazeActivityCallbacks() {
        val activityToIgnoreDuringTracking = HashSet<Class<*>>()

        activityToIgnoreDuringTracking.add(SplashActivity::class.java)
        activityToIgnoreDuringTracking.add(LaunchActivity::class.java)
        activityToIgnoreDuringTracking.add(NetworkErrorActivity::class.java)
        activityToIgnoreDuringTracking.add(DeepLinkActivity::class.java)
        activityToIgnoreDuringTracking.add(PlayerModalActivity::class.java)

        registerActivityLifecycleCallbacks(
            BrazeActivityLifecycleCallbackListener(
                activityToIgnoreDuringTracking,
            ),
        )
    }

    /**
     * Resolves PrismSdk from Koin at call time, so it must run only after startKoin. It passes the
     * application and the injected prismManager to the SDK.
     */
    fun initPrism() {
        val prismSdk: PrismSdk by inject()
        prismSdk.initialize(this, prismManager)
    }
}
