/*
 * Exception type that carries only a message describing a DRM failure.
 */
package com.veltavo.player.drm

internal class DrmException(message: String) : Exception(message)
