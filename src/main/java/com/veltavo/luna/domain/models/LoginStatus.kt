/*
 * Whether the user is signed in: one of two fixed states.
 */
package com.veltavo.luna.domain.models

enum class LoginStatus { LOGGED_IN, LOGGED_OUT }
