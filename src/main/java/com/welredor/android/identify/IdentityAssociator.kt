package com.welredor.android.identify

import arrow.core.Option

/**
 * Properties are optional and default to an empty map.
 */
interface IdentityAssociator {

    /**
     * Associate an identity provided by an external source with the given [tag].
     *
     * @param identity the identity to associate
     * @param tag the tag of the identity
     * @param properties extra properties sent with the identify call
     */
    fun associateIdentity(identity: Option<String>, tag: String, properties: Map<String, Any?> = emptyMap())

}
