/*
 * Holds the icon quadrant, which is null by default, and whether the icon exit button is visible.
 */
package com.ralranex.adtech.ad.ui

data class IconElementVisibility(
    val iconQuad: WtaIconState.QuadrantHolder.IconQuadrant? = null,
    val isIconExitButtonVisible: Boolean = false,
)
