/*
 * Maps a DomainItem to the CharSequence returned by its label() method.
 */
package com.veltavo.tve.presentation.fragments

import com.veltavo.tve.domain.model.DomainItem

internal object DomainItemLabelMapper : Function1<DomainItem, CharSequence> {
    override fun invoke(it: DomainItem): CharSequence = it.label()
}
