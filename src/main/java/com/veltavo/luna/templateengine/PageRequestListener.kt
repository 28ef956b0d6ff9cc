package com.veltavo.luna.templateengine

/** Takes a component's request for the page that signs the user in. */
interface PageRequestListener {
    fun onPageRequested()
}
