package com.veltavo.adtech.sdk.brightline.observables

/** The companions' API frameworks that BrightLine renders. */
enum class BrightLineApiFramework(val value: String) {
    BRIGHTLINE("BrightLine"),
}
