package com.welredor.android.thirdparty.db.model

import java.util.Date

/** A user's third-party data usage at a time: for each query, the providers' segments it used. */
data class ThirdPartyUsage(
    val date: Date,
    val userId: String,
    val usage: Map<String, Map<String, List<String>>>,
    val id: Long = 0,
)
