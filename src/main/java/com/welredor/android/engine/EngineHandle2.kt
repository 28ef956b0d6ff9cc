/*
 * Marker interface with no members, returned by EngineFactory.getEngineHandle for external
 * callers.
 */
package com.welredor.android.engine

internal interface EngineHandle2
