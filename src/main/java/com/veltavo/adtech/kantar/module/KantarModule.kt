/*
 * Declares the Kantar module type and whether consent management is on, and supplies the reader
 * for Kantar consent.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.ModuleType
import com.veltavo.adtech.core.modules.ModuleDefinition

class KantarModule(consentManagementEnabled: Boolean) :
    ModuleDefinition(
        ModuleType.KANTAR,
        consentManagementEnabled,
        ConsentStatusReader
    ) {
    /**
     * Returns the Kantar consent flag from the settings unchanged, including null.
     */
    private object ConsentStatusReader : (ConsentSettings) -> Boolean? {
        override fun invoke(consentSettings: ConsentSettings): Boolean? = consentSettings.kantarConsent()
    }
}
