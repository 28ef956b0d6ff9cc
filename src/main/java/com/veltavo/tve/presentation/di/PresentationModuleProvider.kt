/*
 * Declares the Koin singletons that the screens share. Each is built once, on its first request,
 * with its get() calls resolved from whatever modules are loaded alongside this one.
 */
package com.veltavo.tve.presentation.di

import com.veltavo.luna.LunaService
import com.veltavo.luna.domain.models.FragmentNavBarItem
import com.veltavo.luna.domain.models.ImageUrlNavBarItem
import com.veltavo.luna.features.LunaNavigationFeature
import com.veltavo.luna.features.navigation.NavBarFocusListener
import com.veltavo.luna.presentation.navigation.LunaNavigator
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.tve.deeplink.DeepLinkManager
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.ecl.EclManager
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEventTrigger
import com.veltavo.tve.presentation.entitlement.EntitlementErrorHandler
import com.veltavo.tve.presentation.fragments.SettingsFragment
import com.veltavo.tve.presentation.presenters.CardViewsClickPresenter
import com.veltavo.tve.presentation.views.toolbar.ToolbarHandler
import com.veltavo.tve.ui.components.factories.contentgrid.ContentGridTemplate
import com.veltavo.tve.ui.components.factories.hero.HeroCarouselTemplate
import com.veltavo.tve.ui.components.factories.hero.NetworkHubHeroTemplate
import com.veltavo.tve.ui.components.factories.search.SearchTemplate
import com.veltavo.tve.ui.components.factories.tabbed.page.TabbedPageTemplate
import com.veltavo.tve.ui.components.presenters.ContentGridPresenter
import com.veltavo.tve.ui.components.views.ImpressionTracker
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * What the screens share: the pending deep link, the TV provider link, the click events, the main
 * screen's navigation (with the settings as the app's own screen), the page templates, the card
 * click decision, the entitlement check, the cards' impressions and the headers' TV provider.
 */
object PresentationModuleProvider {
    fun getModule(): Module = module {
        single { DeepLinkManager() }
        single { EclManager() }
        single { ScreenEventTrigger(get()) }
        single {
            val config = get<GetConfigUseCase>()
            // The navigator gets a lambda rather than a list. The items are therefore computed
            // from the config when the navigator invokes it, not when this singleton is built.
            LunaNavigator {
                // A missing config or a null item list gives an empty nav bar instead of failing.
                config.getConfig()?.navBarItems.orEmpty().map {
                    // Only the route equal to SettingsFragment.ROUTE, "/settings", becomes a
                    // fragment item, and its factory makes a new SettingsFragment on each call.
                    // Every other route, such as "/home", stays an image-URL item with its title
                    // and icon URL.
                    when (it.route) {
                        SettingsFragment.ROUTE -> FragmentNavBarItem(it.title, it.route, it.iconUrl) { SettingsFragment() }
                        else -> ImageUrlNavBarItem(it.title, it.route, it.iconUrl)
                    }
                }
            }
        }
        single { NavBarFocusListener() }
        single { LunaNavigationFeature() }
        single {
            // The templates are passed as constructor references, not instances, in the order
            // listed.
            TemplateEngine(
                listOf(::ContentGridTemplate, ::TabbedPageTemplate, ::HeroCarouselTemplate, ::NetworkHubHeroTemplate, ::SearchTemplate),
            )
        }
        single { ContentGridPresenter() }
        single { LunaService(get()) }
        single { CardViewsClickPresenter(get()) }
        single { EntitlementErrorHandler(get()) }
        single { ImpressionTracker(get()) }
        single { ToolbarHandler(androidContext(), get()) }
    }
}
