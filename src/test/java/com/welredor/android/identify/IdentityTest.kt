/*
 * Tests the identify path. IdentityManager stores aliases in AliasDao. AliasIdentifier sends them,
 * with the device provider's alias, to the identify endpoint and keeps the returned user id in
 * UserIdStorage. aliases() on the DAO is a stream, so awaitAliases blocks until a stored list
 * meets a condition instead of sleeping. Each identifier is built fresh with retries = 0 and may
 * point at another base URL.
 */
package com.welredor.android.identify

import com.welredor.android.sdkApi
import android.content.Context
import arrow.core.None
import arrow.core.Some
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.common.model.RequestError
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.identity.AliasProvider
import com.welredor.android.logging.TimberLogger
import com.welredor.android.network.NetworkErrorHandler
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    private val server = ApiStubServer().start()
    private val context = RuntimeEnvironment.getApplication()
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val logger = TimberLogger()
    private val dao = AliasDao(context, moshi)
    private val identityManager = IdentityManager(dao, ErrorReporter(logger), logger)
    private val userIds = UserIdStorage(context.getSharedPreferences("segments", Context.MODE_PRIVATE))
    /**
     * A fixed provider alias. The test expects it to be sent after the stored ones, at priority 1.
     */
    private val device = object : AliasProvider {
        override val tag = "device"
        override val identity = "dev-1"
    }

    @After
    fun tearDown() {
        Host.stop(server)
        dao.close()
    }

    private fun identifier(baseUrl: String = server.baseUrl) = AliasIdentifier(
        sdkApi<IdentifyApi>("$baseUrl/segments/", moshi),
        listOf(device), userIds, moshi.adapter(RequestError::class.java), dao, NetworkErrorHandler(logger, retries = 0), logger,
    )

    /**
     * Blocks until the DAO stream emits a list that passes the condition, then returns that list.
     */
    private fun awaitAliases(condition: (List<AliasEntity>) -> Boolean): List<AliasEntity> =
        dao.aliases().filter(condition).blockingFirst()

    @Test
    fun `an identity is stored under its tag, its properties updated, and removed with None`() {
        identityManager.associateIdentity(Some("a@example.com"), "email", mapOf("plan" to "gold"))
        val stored = awaitAliases { it.isNotEmpty() }.single()
        // A new alias starts UNPUBLISHED with the properties it was given.
        assertEquals(AliasEntity("email", "a@example.com", mapOf("plan" to "gold"), "UNPUBLISHED"), stored)

        // Same identity and tag with new properties: the single row is updated, not duplicated.
        identityManager.associateIdentity(Some("a@example.com"), "email", mapOf("plan" to "free"))
        awaitAliases { it.singleOrNull()?.properties == mapOf("plan" to "free") }
        // A different identity under the same tag replaces the old one, so there is still one row.
        identityManager.associateIdentity(Some("b@example.com"), "email")
        awaitAliases { it.singleOrNull()?.identity == "b@example.com" }

        // Passing None removes the alias stored under the tag.
        identityManager.associateIdentity(None, "email")
        awaitAliases { it.isEmpty() }
    }

    @Test
    fun `a new alias is published with the providers' ones after it, and the returned alias becomes the user id`() {
        // Subscribes before the alias is added, so publishing reacts to the new row.
        val publishing = identifier().publishAliases(emptyList()).test()
        identityManager.associateIdentity(Some("a@example.com"), "email")
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 s until the server has seen an identify request.
        while (server.identifyRequests.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        val firstUser = userIds.userId

        val sent = server.identifyRequests.single()
        // Each alias is rendered as tag:id:priority. The stored email gets priority 0 and the
        // provider's device alias 1.
        assertEquals(listOf("email:a@example.com:0", "device:dev-1:1"), sent.getValue("aliases").jsonArray.map {
            val alias = it.jsonObject
            "${alias.getValue("tag").jsonPrimitive.content}:${alias.getValue("id").jsonPrimitive.content}:${alias.getValue("priority").jsonPrimitive.content}"
        })
        publishing.dispose()

        // Another install with the same email is identified as the first user.
        userIds.save("another-install")
        // getAliases returns the one stored alias, and UserIdStorage then holds firstUser instead
        // of another-install.
        assertEquals(1, identifier().getAliases().blockingGet().size)
        assertEquals(firstUser, userIds.userId)
    }

    @Test
    fun `getting aliases sends nothing without aliases, and a refused or failed identify gives none`() {
        // With no stored alias, nothing is sent and the result is empty.
        assertEquals(emptyList<AliasEntity>(), identifier().getAliases().blockingGet())
        assertEquals(0, server.identifyRequests.size)

        identityManager.associateIdentity(Some("a@example.com"), "email")
        awaitAliases { it.isNotEmpty() }
        // A request with an empty user id is sent once and refused. getAliases then gives an empty
        // list.
        userIds.save("")
        assertEquals(emptyList<AliasEntity>(), identifier().getAliases().blockingGet())
        assertEquals(1, server.identifyRequests.size)

        // A failed connection also yields an empty list rather than an error.
        server.close()
        assertEquals(emptyList<AliasEntity>(), identifier().getAliases().blockingGet())
    }
}
