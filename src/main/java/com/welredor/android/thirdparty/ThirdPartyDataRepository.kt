package com.welredor.android.thirdparty

import com.welredor.android.config.ConfigProvider
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject

@Suppress("RestrictedApi")
internal class ThirdPartyDataRepository(
    private val configProvider: ConfigProvider,
    private val provider: ThirdPartyDataProvider,
    private val thirdPartyDataTracker: ThirdPartyDataConsumer,
    private val dao: AliasDao,
    private val logger: Logger
) : ThirdPartyDataSource {

    /**
     * Gets the result of every fetch, from API or cache. observeThirdPartyData exposes it through
     * hide(), so observers only read from it.
     */
    private val thirdPartyDataRelay: BehaviorSubject<Map<String, List<String>>> = BehaviorSubject.create()

    /**
     * This code is responsible for:
     * 1. Combine the Aliases and current SDK configuration and filter them based on the SDK Configuration
     * 2. Check if the result is different from what has been emitted previously
     * 3. If different, map the Aliases into a Map<tag, name> to pass to api
     * 4. Switch to getting new 3rd party data
     * 5. Emit any new information into the dataRelay
     */
    override fun sync(): Completable =
        Observables
            .combineLatest(dao.aliases().toObservable(), configProvider.observeConfiguration())
            .map { (aliasInfoList, configuration) -> aliasInfoList.filter { it.tag in configuration.tpdAliases } }
            .distinctUntilChanged()
            .map { aliasInfoList ->
                aliasInfoList.map { Pair(it.tag, it.identity) }.toMap()
            }
            .switchMap { aliases -> provider.fetchThirdPartyData(aliases) }
            .doOnNext { (newData, source) ->
                thirdPartyDataRelay.onNext(newData)
                // Cache results reach observers but are not passed to the consumer; only data from
                // the API is.
                if (source == ThirdPartyDataProvider.DataSource.API) {
                    thirdPartyDataTracker.accept(newData)
                }
            }
            .ignoreElements()

    /**
     * Users can observe Third Party data
     *
     * @return An Observable of the third party data
     */
    override fun observeThirdPartyData(): Observable<Map<String, List<String>>> =
        thirdPartyDataRelay.hide()
}
