/*
 * Reads an AdBreak into AdMetadata when constructed. The index comes from adBreakIndex, and
 * typeName exposes type.name as an extra field outside AdMetadata.
 */
package com.veltavo.adtech.ssaibeaconing.utils.attributes

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.adBreakIndex
import com.veltavo.adtech.ssaibeaconing.utils.AdMetadata

class AdBreakAttributes(
    adBreak: AdBreak
) : AdMetadata {
    override val type = adBreak.type
    override val index = adBreakIndex(adBreak)
    override val name = adBreak.name
    override val id = adBreak.id
    override val duration = adBreak.duration
    val typeName = adBreak.type.name
    override val adCount = adBreak.adCount
}
