/*
 * The side nav's focus as an enum: focused or unfocused.
 */
package com.veltavo.luna.features.navigation

enum class NavBarFocusState { Focused, Unfocused }
