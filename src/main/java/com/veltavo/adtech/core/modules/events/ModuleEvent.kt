package com.veltavo.adtech.core.modules.events

/** An event that the coordinator or an ad module gives. */
interface ModuleEvent
