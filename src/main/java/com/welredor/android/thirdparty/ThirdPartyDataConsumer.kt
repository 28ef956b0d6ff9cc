/*
 * Declares a sink that takes string lists keyed by string.
 */
package com.welredor.android.thirdparty

internal interface ThirdPartyDataConsumer {

    fun accept(thirdPartyData: Map<String, List<String>>)
}
