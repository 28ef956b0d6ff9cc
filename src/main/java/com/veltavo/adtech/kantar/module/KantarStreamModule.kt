/*
 * Wires Kantar measurement into the coordinator's event flow. When the module is created, each
 * loaded stream that passes shouldTrackStream gets a market-specific tracker wrapped in an
 * ad-aware stream tracker. The player events it produces are observed on the main thread and
 * pushed into the adapter's state subject. That same subject is exposed as the module's events,
 * and when a telemetry listener is supplied, it feeds the first combined ad error to that
 * listener. The factory builds one module per coordinator, each with a new DefaultKantarAdapter.
 */
package com.veltavo.adtech.kantar.module

import android.content.Context
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.addTo
import com.veltavo.adtech.core.modules.AdTechModule
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ShouldTrackStream
import com.veltavo.adtech.core.modules.events.withLoadedStream
import com.veltavo.adtech.core.services.PlayerViewSizeProvider
import com.veltavo.adtech.kantar.KantarMarket
import com.veltavo.adtech.kantar.adapter.DefaultKantarAdapter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class KantarStreamModule(
    val coordinatorApi: CoordinatorApi,
    val config: KantarConfig,
    private val adapter: KantarAdapter,
    val shouldTrackStream: ShouldTrackStream,
    kantarTelemetry: ErrorListener?,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault(),
) : AdTechModule<Any> {

    private val disposables = CompositeDisposable()
    /**
     * Shared hub: tracker output is written here, telemetry reads its Error events, and
     * moduleEvents returns it.
     */
    private val stateSubject: io.reactivex.subjects.PublishSubject<PlayerEvent> = adapter.getStateSubject()

    init {
        // Without a listener, no error combining is set up; otherwise the subscription is kept in
        // disposables.
        if (kantarTelemetry != null) {
            stateSubject
                .combineAdErrors(coordinatorApi)
                .subscribe { errorData -> kantarTelemetry.accept(errorData) }
                .addTo(disposables)
        }

        // The lambda receives the init and loaded events; streams that are not tracked map to an
        // empty Observable, so they add no player events.
        coordinatorApi.events().withLoadedStream { initS, loadedM ->
            when {
                shouldTrackStream(initS.initStreamData(), loadedM.metadata()?.contentType()) -> {
                    val streamInfo = StreamInfo(loadedM.streamType, loadedM.contentInfo(), config)
                    // The when is exhaustive over KantarMarket, so adding a market requires a
                    // tracker here.
                    val measurement = when (config.market()) {
                        KantarMarket.FINLAND -> FinlandTracker(streamInfo)
                        KantarMarket.DENMARK -> DenmarkTracker(streamInfo)
                        KantarMarket.NORWAY -> NorwayTracker(streamInfo)
                        KantarMarket.UNITED_KINGDOM -> UnitedKingdomTracker(streamInfo)
                    }
                    // The UK uses UkAdStreamTracker and all other markets use AdStreamTracker;
                    // both receive the same events, adapter, config and measurement.
                    if (config.market() == KantarMarket.UNITED_KINGDOM) {
                        UkAdStreamTracker(
                            coordinatorApi.events(),
                            loadedM,
                            adapter,
                            config,
                            measurement
                        ).track()
                    } else {
                        AdStreamTracker(
                            coordinatorApi.events(),
                            loadedM,
                            adapter,
                            config,
                            measurement
                        ).track()
                    }
                }
                else -> Observable.empty()
            }
        }
            .observeOn(schedulerProvider.mainThread())
            .subscribe(stateSubject)
    }

    override fun moduleEvents(): io.reactivex.subjects.PublishSubject<PlayerEvent> = stateSubject

    class KantarModuleFactory(
        private val config: KantarConfig,
        private val context: Context,
        private val playerViewSizeProvider: PlayerViewSizeProvider,
        private val kantarTelemetry: ErrorListener?,
        private val shouldTrackStream: ShouldTrackStream,
    ) : AdTechModule.Factory {
        /**
         * Each call builds a new DefaultKantarAdapter from the stored context and view size
         * provider, and the scheduler keeps its default.
         */
        override fun create(coordinatorApi: CoordinatorApi): AdTechModule<Any> {
            return KantarStreamModule(
                coordinatorApi = coordinatorApi,
                config = config,
                adapter = DefaultKantarAdapter(context, playerViewSizeProvider),
                shouldTrackStream = shouldTrackStream,
                kantarTelemetry = kantarTelemetry,
            )
        }
    }
}
