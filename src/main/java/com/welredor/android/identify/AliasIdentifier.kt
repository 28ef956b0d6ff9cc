/*
 * Sends the user id together with alias identities to the identify API and saves the alias the
 * server returns as the new user id. publishAliases follows the DAO's alias stream and makes one
 * identify call for each changed, non-empty list. getAliases makes a single call with the
 * currently stored aliases. Both go through identify, which builds the request body from stored
 * aliases followed by provider aliases and turns any failure into Either.Left, so a failed call is
 * reported but never ends the stream.
 */
package com.welredor.android.identify

import arrow.core.Either
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.log
import com.welredor.android.common.logResponse
import com.welredor.android.common.mapError
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.withLogging
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.AliasIdentity
import com.welredor.android.identify.api.model.IdentifyBody
import com.welredor.android.identify.api.model.IdentifyResponse
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.identity.AliasProvider
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkErrorHandler
import com.squareup.moshi.JsonAdapter

import io.reactivex.Completable
import io.reactivex.Single

internal class AliasIdentifier(
    private val api: IdentifyApi,
    private val aliasProviders: List<AliasProvider>,
    private val userIdStorage: UserIdStorage,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val dao: AliasDao,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {
    fun publishAliases(initial: List<AliasEntity>): Completable {
        // startWith, distinctUntilChanged and skip(1) together drop the seeded list and any first
        // DAO emission equal to it. For example, with initial [a] and DAO emissions [a] then
        // [a,b], the chain sees [a],[a],[a,b], reduces it to [a],[a,b], and publishes only [a,b].
        return dao.aliases().startWith(initial).distinctUntilChanged().skip(1L)
            .filter { it.isNotEmpty() }
            .log(logger, "Attempting to publish aliases")
            .onBackpressureLatest()
            .flatMapSingle { aliases -> identifyWithRetry(aliases) }
            .ignoreElements()
    }

    data class AliasEntry(val tag: String, val identity: String)

    /**
     * The user id is read each time a list is published, so an alias saved by an earlier call is
     * used by the next one.
     */
    private fun identifyWithRetry(aliases: List<AliasEntity>) =
        identify(userIdStorage.userId, aliases).compose(networkErrorHandler.scheduler())

    /**
     * Only the first DAO emission is used. An empty list skips the API call. A failed call, an
     * error, or a stream that completes with no emission each yield an empty list. On success the
     * stored aliases are returned, not the server's alias.
     */
    fun getAliases(): Single<List<AliasEntity>> =
        dao.aliases().flatMapSingle { aliases ->
            if (aliases.isEmpty()) Single.just(emptyList())
            else identify(userIdStorage.userId, aliases)
                .map { either -> either.map { aliases }.getOrElse { emptyList() } }
        }.first(listOf())
            .onErrorReturn { emptyList() }

    private fun toAliasEntries(aliases: List<AliasEntity>): List<AliasEntry> = aliases.map { AliasEntry(it.tag, it.identity) }

    // Stored aliases first, then provider aliases not already stored; the position becomes the priority
    private fun toAliasIdentities(aliases: List<AliasEntity>): List<AliasIdentity> =
        (toAliasEntries(aliases) + providerAliases(aliases))
            .mapIndexed { index, (tag, id) -> AliasIdentity(id, tag, index) }

    private fun identify(userId: String, aliases: List<AliasEntity>): Single<Either<Throwable, String>> =
        api.identify(IdentifyBody(userId, toAliasIdentities(aliases)))
            .compose(networkErrorHandler.handleErrors(message = { "Cannot identify aliases (userId: $userId, aliases: $aliases" }))
            .withLogging(logger, "setting identity")
            .logResponse(logger) { "Identified user with aliases: ${aliases.joinToString(", ") { it.tag }}" }
            .map(::wrapResponse)
            .onErrorReturn(::mapErrorToLeft)
            .doOnSuccess(::onIdentified)
            .doOnSuccess(::logPublishResult)

    /**
     * Providers whose tag is already stored are skipped, and providers with a null identity are
     * dropped. A stored tag therefore always wins over a provider with the same tag.
     */
    private fun providerAliases(aliases: List<AliasEntity>) =
        aliasProviders.asSequence()
            .filterNot { provider -> aliases.any { it.tag == provider.tag } }
            .mapNotNull { provider ->
                provider.identity.toOption().map { AliasEntry(provider.tag, it) }.orNull()
            }.toList()

    /**
     * A Left is ignored here. Only a Right overwrites the stored user id, and this runs before
     * logPublishResult.
     */
    private fun onIdentified(either: Either<Throwable, String>): Unit = either.fold(
        { /* No-op */ },
        { alias ->
            logger.info { "Identified alias: $alias" }
            userIdStorage.save(alias)
        }
    )

    private fun wrapResponse(it: IdentifyResponse): Either<Throwable, String> = Either.Right(it.alias)

    private fun mapErrorToLeft(it: Throwable): Either<Throwable, String> = Either.Left(mapError(it, errorAdapter))

    private fun logPublishResult(result: Either<Throwable, String>) {
        result.fold(
            { logger.error(it) { "Error publishing alias" } },
            { logger.info { "Alias published: $it" } }
        )
    }

}
