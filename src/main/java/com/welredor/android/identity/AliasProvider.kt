package com.welredor.android.identity

/** An identity that the host app gives under a tag, when it has one. */
interface AliasProvider {
    val tag: String
    val identity: String?
}
