/*
 * Lets a view be bound to a server-side ad view model.
 */
package com.ralranex.adtech.ad.ui

interface ViewModelBindable {
    fun bindViewModel(viewModel: ServerSideAdViewModel)
}
