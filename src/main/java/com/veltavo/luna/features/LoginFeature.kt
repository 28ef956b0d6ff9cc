package com.veltavo.luna.features

import android.content.Context
import androidx.fragment.app.Fragment

/** Sign-in with a TV provider. */
interface LoginFeature {
    /** Runs the sign-in journey that a screen starts. */
    interface Handler {
        fun startLogin(context: Context, fragment: Fragment)
    }
}
