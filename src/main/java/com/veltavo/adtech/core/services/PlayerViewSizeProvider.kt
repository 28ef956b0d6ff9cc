package com.veltavo.adtech.core.services

/** Gives the modules that measure viewability the player's view size. */
interface PlayerViewSizeProvider
