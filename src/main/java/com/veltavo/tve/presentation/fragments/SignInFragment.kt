package com.veltavo.tve.presentation.fragments

import androidx.fragment.app.Fragment
import com.veltavo.tve.presentation.SignInOrigin

/**
 * A TV provider sign-in screen, which ends in a result. Sign-in is a stand-in here (README), so
 * no screen gives one yet.
 */
abstract class SignInFragment : Fragment() {

    sealed class SignInResult {
        class SignedIn(private val origin: SignInOrigin) : SignInResult() {
            fun origin(): SignInOrigin = origin
        }

        object Cancelled : SignInResult()
    }
}
