package com.veltavo.luna.domain.models

import androidx.fragment.app.Fragment

/** An entry of the side nav: its title and the route of the page it opens. */
open class NavBarItem(val title: String, val route: String)

class IconResNavBarItem(title: String, route: String, val iconResId: Int) : NavBarItem(title, route)

open class ImageUrlNavBarItem(title: String, route: String, val imageUrl: String) : NavBarItem(title, route)

/** An entry whose screen the app makes itself, in place of a page of the API. */
class FragmentNavBarItem(title: String, route: String, imageUrl: String, val createFragment: () -> Fragment) :
    ImageUrlNavBarItem(title, route, imageUrl)
