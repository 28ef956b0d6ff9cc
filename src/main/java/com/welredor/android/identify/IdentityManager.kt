/*
 * Links an identity string to a tag in a local alias store, doing all database work on the RxJava
 * IO scheduler. associateIdentity routes None to a delete of the tag's alias and Some to a
 * read-then-write path that inserts, updates or skips based on what is already stored. Each path
 * ends in a subscription whose error callback reports to errorReporter and whose success callback
 * logs at debug level. associateIdentity drops the returned Disposable, so callers can neither
 * cancel nor await the work, and two quick calls for one tag may run at the same time.
 */
package com.welredor.android.identify

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.identify.db.model.IdentityEntity
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

public class IdentityManager(
    private val doa: AliasDao,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) : IdentityAssociator {

    override fun associateIdentity(
        identity: Option<String>,
        tag: String,
        properties: Map<String, Any?>
    ) {
        when (identity) {
            is None -> deleteIdentity(tag)
            // Identity and tag are truncated to 2048 characters before being stored
            is Some -> persistIdentity(
                identity.value.take(2048),
                tag.take(2048),
                properties
            )
        }
    }

    /**
     * Completes when the DAO delete returns; an exception thrown by deleteAlias goes to the error
     * callback rather than to the caller.
     */
    private fun deleteIdentity(tag: String): Disposable =
        deleteAlias(tag)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onApiError(tag),
                onApiSuccess(tag)
            )

    private fun deleteAlias(tag: String): Completable =
        Completable.fromCallable { doa.deleteAlias(tag) }
            .subscribeOn(Schedulers.io())

    private fun persistIdentity(
        identity: String,
        tag: String,
        properties: Map<String, Any?>
    ): Disposable =
        doa.aliases()
            .first(emptyList())
            .flatMapCompletable { persistAlias(tag, identity, properties, it) }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onApiError(tag, identity, properties),
                onApiSuccess(tag, identity, properties)
            )

    private fun persistAlias(
        tag: String,
        identity: String,
        properties: Map<String, Any?>,
        aliases: List<AliasEntity>
    ): Completable =
        aliases.firstOrNull { it.tag == tag }
            .toOption()
            .filter { identity == it.identity }
            .fold(
                { insertIdentities(identity, tag, properties).ignoreElement() },
                { aliasEntity ->
                    if (aliasEntity.properties == properties) {
                        Completable.complete()
                    } else {
                        updateIdentityProperties(tag, properties).ignoreElement()
                    }
                }
            )

    private fun insertIdentities(identity: String, tag: String, properties: Map<String, Any?>): Single<List<Long>> =
        Single.fromCallable { insertIdentity(properties, tag, identity) }

    private fun insertIdentity(
        properties: Map<String, Any?>,
        tag: String,
        identity: String
    ) = doa.insertAlias(
        IdentityEntity(
            tag,
            identity,
            properties,
            "UNPUBLISHED",
            properties.isNotEmpty()
        )
    )

    private fun updateIdentityProperties(tag: String, properties: Map<String, Any?>): Single<Int> =
        Single.fromCallable { updatePropertiesInternal(tag, properties) }

    private fun updatePropertiesInternal(
        tag: String,
        properties: Map<String, Any?>
    ) = doa.updateAlias(tag, properties)

    private fun onApiError(tag: String, identity: String, properties: Map<String, Any?>):
        ((Throwable) -> Unit) =
        { throwable: Throwable ->
            errorReporter.report("Unable to persist identity for $tag: $identity - $properties",
                throwable)
        }

    private fun onApiSuccess(tag: String, identity: String, properties: Map<String, Any?>): () -> Unit =
        { logger.debug { "Persisted identity for $tag: $identity - $properties" } }

    private fun onApiError(tag: String): ((Throwable) -> Unit) =
        { throwable: Throwable -> errorReporter.report("Unable to delete identity for $tag", throwable) }

    private fun onApiSuccess(tag: String): () -> Unit =
        { logger.debug { "Deleted identity for $tag" } }

    companion object
}
