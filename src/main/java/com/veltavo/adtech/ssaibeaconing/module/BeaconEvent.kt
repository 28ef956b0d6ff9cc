package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.core.modules.events.ModuleEvent

/** What the beaconing module gives: a beacon handed on, its server's answer, or a failed send. */
abstract class BeaconEvent : ModuleEvent
