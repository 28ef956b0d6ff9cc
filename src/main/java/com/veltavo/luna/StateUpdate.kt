package com.veltavo.luna

import com.veltavo.luna.data.models.Component

/** A component's data as a reload of its page gives it, for the renderer already showing it. */
data class StateUpdate(val component: Component)
