package com.welredor.android.engine.model

/** The lookalike audiences the user is placed in, by the model that placed them. */
typealias LookalikeData = Map<String, List<String>>
