package com.veltavo.adtech.sdk.telemetry

/** An error's user impact scope, as the event log prints it ("User Impact Scope"). */
enum class AppState { FOREGROUND, BACKGROUND }
