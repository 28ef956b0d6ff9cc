package com.veltavo.tve.domain.model

/** A site where a TV provider sign-in is completed, as the user types it. */
data class DomainItem(private val domain: String) {
    fun label(): CharSequence = domain
}
