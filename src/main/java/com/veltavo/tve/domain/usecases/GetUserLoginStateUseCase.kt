package com.veltavo.tve.domain.usecases

import com.veltavo.luna.LunaService
import com.veltavo.luna.domain.models.Session

/** The user's session: signed in through a TV provider or not. */
class GetUserLoginStateUseCase(private val lunaService: LunaService) {
    operator fun invoke(): Session = lunaService.userFeature().currentSession()
}
