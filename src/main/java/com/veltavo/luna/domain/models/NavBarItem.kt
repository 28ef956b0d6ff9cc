package com.veltavo.luna.domain.models

/** An entry of the side nav: its title and the route of the page it opens. */
open class NavBarItem(val title: String, val route: String)

class IconResNavBarItem(title: String, route: String, val iconResId: Int) : NavBarItem(title, route)

class ImageUrlNavBarItem(title: String, route: String, val imageUrl: String) : NavBarItem(title, route)
