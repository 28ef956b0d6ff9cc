/*
 * Turns a sign-in result into a card-click outcome for one item, loading a video first when the
 * sign-in began from a default row item.
 */
package com.veltavo.tve.presentation.presenters

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.tve.presentation.SignInOrigin
import com.veltavo.tve.presentation.fragments.SignInFragment
import com.veltavo.tve.ui.components.models.VideoModel

internal class SignInClickHandler(
    private val item: Any,
    private val presenter: CardViewsClickPresenter,
    private val callback: (item: Any, result: CardClickResult) -> Unit
) : (SignInFragment.SignInResult) -> Unit {

    /**
     * Only SignedIn can lead to a load or to Normal. Every other result reports Other for the
     * item.
     */
    fun handleSignInResult(signInResult: SignInFragment.SignInResult) {
        when (signInResult) {
            is SignInFragment.SignInResult.SignedIn -> {
                // A SignedIn result from any other origin also reports Other.
                if (signInResult.origin() == SignInOrigin.DEFAULT_ROW_ITEM) {
                    val componentType = (item as? CollectionItem)?.componentType()
                    // For a CollectionItem of a constant component type, the load uses its
                    // videoId, or an empty id when that is null.
                    if (componentType is ComponentType.ComponentTypeConstants) {
                        CardViewsClickPresenter.forwardClick(
                            presenter,
                            (item as? CollectionItem)?.videoId() ?: "",
                            item,
                            callback
                        )
                    } else {
                        // A VideoModel loads by its own id. Any other item reports Normal at once,
                        // with no load.
                        if (item is VideoModel) {
                            CardViewsClickPresenter.forwardClick(presenter, item.getId(), item, callback)
                        } else {
                            callback(item, CardClickResult.Normal)
                        }
                    }
                } else {
                    callback(item, CardClickResult.Other)
                }
            }
            else -> callback(item, CardClickResult.Other)
        }
    }

    override fun invoke(signInResult: SignInFragment.SignInResult) {
        handleSignInResult(signInResult)
    }
}
