/*
 * Combines playback attributes with an event description and an app state.
 */
package com.veltavo.adtech.sdk.telemetry

interface PlaybackEventAttributes : PlaybackAttributes, EventDescriptor {}
