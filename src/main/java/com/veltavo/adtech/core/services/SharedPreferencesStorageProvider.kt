package com.veltavo.adtech.core.services

/** The ad SDK's one storage: its shared preferences, and the user session id kept in them. */
interface SharedPreferencesStorageProvider : SharedPreferencesProvider, UserSessionIdStorageProvider
