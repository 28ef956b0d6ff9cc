package com.veltavo.adtech.googlepal.nonce.adapters

import com.veltavo.adtech.core.services.SharedPreferencesProvider

/** The SDK's shared preferences, as Google PAL's nonce service is given them; it keeps nothing in them. */
class NonceSharedPreferencesAdapter(sharedPreferencesProvider: SharedPreferencesProvider)
