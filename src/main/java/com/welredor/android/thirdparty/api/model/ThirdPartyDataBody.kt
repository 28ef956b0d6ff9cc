package com.welredor.android.thirdparty.api.model

import java.util.Date

/** The aliases to fetch third-party data for: each identity under its tag. */
data class ThirdPartyDataBody(val aliases: Map<String, String>)

/** A user's usage at a time: for each query, the providers' segments it used. */
data class ThirdPartyDataUsageBody(val userId: String, val date: Date, val usage: Map<String, Map<String, List<String>>>)
