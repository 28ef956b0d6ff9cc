/*
 * Signals that a measured usage size exceeded its limit, and names both numbers.
 */
package com.welredor.android.thirdparty

internal class UsageTooLargeException(actualSize: Int, limit: Int) : Throwable("Usage too large: $actualSize > $limit")
