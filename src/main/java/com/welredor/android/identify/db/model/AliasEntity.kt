package com.welredor.android.identify.db.model

/** A stored alias: the identity under its tag, its properties and whether it was published. */
data class AliasEntity(
    val tag: String,
    val identity: String,
    val properties: Map<String, Any?>,
    val status: String,
)

/** An alias to store. */
data class IdentityEntity(
    val tag: String,
    val identity: String,
    val properties: Map<String, Any?>,
    val status: String,
    val hasProperties: Boolean,
)
