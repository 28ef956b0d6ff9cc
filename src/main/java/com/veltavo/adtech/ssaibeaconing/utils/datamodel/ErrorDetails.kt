/*
 * Error name, numeric code and message; AdTelemetry extends this interface.
 */
package com.veltavo.adtech.ssaibeaconing.utils.datamodel

interface ErrorDetails {
    val errorName: String
    val errorCode: Int
    val message: String
}
