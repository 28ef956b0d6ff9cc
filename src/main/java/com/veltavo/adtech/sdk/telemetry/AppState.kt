package com.veltavo.adtech.sdk.telemetry

/** Whether the app was in the foreground when an error happened. */
enum class AppState { FOREGROUND, BACKGROUND }
