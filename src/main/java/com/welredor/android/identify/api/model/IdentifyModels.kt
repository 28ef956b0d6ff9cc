package com.welredor.android.identify.api.model

/** An alias as identify takes it; a lower priority counts first. */
data class AliasIdentity(val id: String, val tag: String, val priority: Int)

data class IdentifyBody(val userId: String, val aliases: List<AliasIdentity>)

data class IdentifyResponse(val alias: String)
