/*
 * Connects MenuViewModel to a LinkMenuAdapter list and a child container. A click reports the item
 * and its index to the view model. The view model's selectedItem then decides which child fragment
 * replaces the container's contents.
 */
package com.veltavo.tve.presentation.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.travelchannel.watcher.R
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.tve.databinding.FragmentSettingsMenuBinding
import com.veltavo.tve.domain.model.MenuClickModel
import com.veltavo.tve.presentation.components.linkmenu.LinkMenuAdapter
import com.veltavo.tve.television.presentation.viewmodels.MenuViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The side nav's settings: a menu of the settings page's entries, and below it the screen of the
 * one chosen (the TV provider, the account, or an article).
 */
class SettingsFragment : BaseFragment<FragmentSettingsMenuBinding>(FragmentSettingsMenuBinding::inflate) {
    private val viewModel: MenuViewModel by viewModel()

    private val menuAdapter by lazy {
        LinkMenuAdapter { item ->
            viewModel.onMenuSelected(MenuClickModel(viewModel.menuItems().value.orEmpty().indexOf(item), item))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.gridMenuList.adapter = menuAdapter
        viewModel.menuItems().observe(viewLifecycleOwner, menuAdapter::submitList)
        // Each selection makes a new child fragment. replace discards the one shown before, and
        // nothing goes on the back stack.
        viewModel.selectedItem().observe(viewLifecycleOwner) { showChildFragment(childFor(it.item)) }
        // The view model outlives this fragment's view, so loadMenu runs only when no list is held
        // yet. Coming back to the view reuses the loaded menu.
        if (viewModel.menuItems().value == null) viewModel.loadMenu()
    }

    fun showChildFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction().replace(R.id.settingsChildContainer, fragment).commit()
    }

    /**
     * Chooses by item id: "tv-provider" and "account" get their own screens. Any other id becomes
     * an article whose arguments hold the id and the item's description.
     */
    private fun childFor(item: CollectionItem): Fragment = when (item.id) {
        TV_PROVIDER -> TVProviderFragment()
        ACCOUNT -> AccountFragment()
        else -> SettingsArticleFragment().apply {
            arguments = bundleOf("settings_alias" to item.id, "settings_article" to item.description)
        }
    }

    companion object {
        const val ROUTE = "/settings"
        private const val TV_PROVIDER = "tv-provider"
        private const val ACCOUNT = "account"
    }
}
