package com.veltavo.tve.onetrust.consents

/** A purpose that the user consents to or not, such as analytics or advertising. */
data class ConsentCategory(val id: String, val consented: Boolean)
