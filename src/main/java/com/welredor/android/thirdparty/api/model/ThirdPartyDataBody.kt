package com.welredor.android.thirdparty.api.model

/** The aliases to fetch third-party data for: each identity under its tag. */
data class ThirdPartyDataBody(val aliases: Map<String, String>)
