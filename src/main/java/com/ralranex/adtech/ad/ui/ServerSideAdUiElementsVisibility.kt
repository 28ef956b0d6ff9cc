/*
 * Visibility flags for each server-side ad UI element, all false by default.
 */
package com.ralranex.adtech.ad.ui

data class ServerSideAdUiElementsVisibility(
    val isLearnMoreVisible: Boolean = false,
    val isAdTimerVisible: Boolean = false,
    val isAdBadgeVisible: Boolean = false,
    val isSponsorLabelVisible: Boolean = false,
    val isAdCounterVisible: Boolean = false,
    val isAdSkipVisible: Boolean = false,
    val isAdSkipCounterVisible: Boolean = false
)
