/*
 * Returns whether the SDK may run by testing version strings against wildcard disable patterns
 * from the configuration.
 */
package com.welredor.android.config

import com.welredor.android.config.api.model.SdkConfiguration

// Returns false when the OS, SDK or app version is disabled by the configuration
internal fun matchesConfig(
    manufacturer: String,
    osVersion: String,
    appId: String,
    appVersion: String,
    sdkVersion: String,
    config: SdkConfiguration
): Boolean {
    // The manufacturer must equal "Amazon" exactly, and the hardcoded lists apply only when the
    // configuration has no entry for that platform key.
    val patterns = if (manufacturer == AMAZON_MANUFACTURER) {
        config.disableOsVersions["amazon"] ?: listOf("3", "4", "4.5.1")
    } else {
        config.disableOsVersions["android"] ?: listOf("4.*", "3.*", "2.*", "1.*")
    }

    // Each regex must match the whole string, so "4.*" disables "4.4" but not "14.0".
    if (patterns.map { it.osVersionToRegex() }.any { it.matches(osVersion) }) {
        return false
    }

    val versionMatches = config.disableSdkVersions.map { it.osVersionToRegex() }.any { it.matches(sdkVersion) }
    if (versionMatches) {
        return false
    }

    // App ids are patterns too: a key "com.example.*" with versions ["1.?"] disables app version
    // "1.2" of any matching app.
    val appIdMatches = config.disableAppVersions.filterKeys { it.osVersionToRegex().matches(appId) }

    val appVersionMatches = appIdMatches.any { (_, versions) ->
        versions.any { it.osVersionToRegex().matches(appVersion) }
    }

    return !appVersionMatches
}

// Converts a wildcard pattern ('*' and '?') into a regex
internal fun String.osVersionToRegex() =
    replace(".", "\\.")
        .replace("*", ".*")
        .replace("?", ".")
        .toRegex()

private const val AMAZON_MANUFACTURER = "Amazon"
