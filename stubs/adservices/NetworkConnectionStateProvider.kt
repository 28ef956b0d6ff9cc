/* The device's connection, as the Nielsen module's plain stand-in takes it (see NielsenModule.kt). */
package com.veltavo.adtech.common.network

class NetworkConnectionStateProvider
