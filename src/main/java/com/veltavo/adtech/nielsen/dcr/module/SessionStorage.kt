package com.veltavo.adtech.nielsen.dcr.module

/** The Nielsen DCR session: its id and when it was last used, in epoch milliseconds. */
data class Session(val sessionId: String, val lastUsed: Long)

/** The first-party id that Nielsen DCR sends, and when it was made, in epoch milliseconds. */
data class FirstPartyId(val id: String, val createdTime: Long)

/** Keeps the Nielsen DCR session and first-party id between runs. */
internal interface SessionStorage {
    fun saveFirstPartyId(firstPartyId: FirstPartyId)

    fun saveSession(session: Session)

    fun saveLastUsed(lastUsedMillis: Long)

    fun loadFirstPartyId(): FirstPartyId?

    fun loadSession(): Session?
}
