/*
 * Declares the Koin dependency graph for casting: each entry tells Koin whether one shared
 * instance is kept (single) or a new one is built on every request (factory), and how to build it.
 * Builders either call a separate definition function with the scope and parameters, or call a
 * constructor whose arguments Koin resolves by type through get(). Because castModule is a getter,
 * every read builds a new Module object.
 */
package com.veltavo.player.cast.di

import androidx.mediarouter.media.o0
import com.veltavo.player.cast.CastEventsCoordinator
import com.veltavo.player.cast.CastMediaLoader
import com.veltavo.player.cast.audio.CastAudioHandler
import com.veltavo.player.cast.audio.CastAudioHandlerImpl
import com.veltavo.player.cast.button.CastButtonHandler
import com.veltavo.player.cast.button.CastButtonHandlerImpl
import com.veltavo.player.cast.captions.CastCaptionHandler
import com.veltavo.player.cast.captions.CastCaptionHandlerImpl
import com.veltavo.player.cast.channel.CastChannelHandler
import com.veltavo.player.cast.command.CastCommandHandler
import com.veltavo.player.cast.command.CastCommandHandlerImpl
import com.veltavo.player.cast.dialog.CastDialogManager
import com.veltavo.player.cast.events.CastEventsObserver
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.cast.interactor.CastInteractorImpl
import com.veltavo.player.cast.interrupt.CastLoadInterruptHandler
import com.veltavo.player.cast.interrupt.CastLoadInterruptHandlerImpl
import com.veltavo.player.cast.skip.CastSkipHandler
import com.veltavo.player.cast.skip.CastSkipHandlerImpl
import com.veltavo.player.cast.upNext.CastUpNextHandler
import com.veltavo.player.cast.upNext.CastUpNextHandlerImpl
import com.veltavo.player.cast.utils.CastSdkAvailability
import com.veltavo.player.cast.utils.CastSdkAvailabilityImpl
import com.veltavo.player.cast.utils.SchedulerProvider
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.dsl.onClose
import com.veltavo.player.cast.utils.CastAppIdProvider
import com.veltavo.player.cast.receiver.RemoteMediaClientListener
import com.veltavo.player.cast.receiver.RemotePlayerProgressListener
import com.veltavo.player.cast.receiver.RemotePlayerStatusHandler
import com.veltavo.player.cast.session.CastSessionEventHandler
import com.veltavo.player.cast.session.CastSessionEventListener
import com.veltavo.player.cast.state.CastStateHandler

/**
 * Koin module for all cast related dependencies.
 */
val castModule: Module
    get() = module {
        // createdAtStart makes Koin build this instance eagerly when the module starts, rather
        // than on the first lookup.
        single<CastContext>(createdAtStart = true) { castContextDefinition(this, it) }
        // Also built eagerly. When Koin closes this definition, onClose calls release() on the
        // held instance, and the ?. skips the call if no instance exists.
        single<CastStateHandler>(createdAtStart = true) { castStateHandlerDefinition(this, it) } onClose { it?.release() }
        single<SessionManager> { sessionManagerDefinition(this, it) }
        // As a factory, this returns a new o0 on each request instead of caching one.
        factory<o0> { mediaRouterDefinition(this, it) }
        single<CastMediaLoader> { castMediaLoaderDefinition(this, it) }
        factory<CastAppIdProvider> { castAppIdProviderDefinition(this, it) }
        factory<CastDialogManager> { castDialogManagerDefinition(this, it) }
        factory<RemoteMediaClientListener> { remoteMediaClientListenerDefinition(this, it) }
        factory<CastSessionEventListener> { castSessionEventListenerDefinition(this, it) }
        factory<SchedulerProvider> { schedulerProviderDefinition(this, it) }
        factory<CastSessionEventHandler> { castSessionEventHandlerDefinition(this, it) }
        single<RemotePlayerStatusHandler> { remotePlayerStatusHandlerDefinition(this, it) }
        factory<RemotePlayerProgressListener> { remotePlayerProgressListenerDefinition(this, it) }
        // This is registered under the Impl type and also bound to CastLoadInterruptHandler, so a
        // lookup by either type returns the same single instance.
        single<CastLoadInterruptHandlerImpl> { castLoadInterruptHandlerImplDefinition(this, it) } bind CastLoadInterruptHandler::class
        single { CastSkipHandlerImpl(get()) } bind CastSkipHandler::class
        single<CastUpNextHandler> { CastUpNextHandlerImpl(get()) }
        // Koin resolves each get() by the constructor parameter's type, so all five types need
        // definitions reachable from this graph, or the first lookup fails.
        single { CastAudioHandlerImpl(get(), get(), get(), get(), get()) } bind CastAudioHandler::class
        single { CastCaptionHandlerImpl(get(), get(), get(), get(), get()) } bind CastCaptionHandler::class
        // Each request gets a new button handler, though the dependencies it receives may be
        // shared singles.
        factory<CastButtonHandler> { CastButtonHandlerImpl(get(), get()) }
        factory<CastCommandHandler> { CastCommandHandlerImpl(get(), get()) }
        // Lookups by CastEventsObserver return this same coordinator instance.
        single { CastEventsCoordinator(get(), get(), get(), get(), get()) } bind CastEventsObserver::class
        // Because this is built eagerly, its eleven dependencies are resolved and created at
        // startup too. Its release() runs when the definition closes.
        single<CastInteractor>(createdAtStart = true) { CastInteractorImpl(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) } onClose { it?.release() }
        // CastSdkAvailabilityImpl is referenced without parentheses, so this returns that one
        // existing object rather than constructing anything.
        single<CastSdkAvailability> { CastSdkAvailabilityImpl }
        // This is registered only under its concrete class, so code must look it up as
        // CastChannelHandler.
        single { CastChannelHandler(get()) }
    }
