package com.veltavo.adtech.common.models

/** The market, by country, that the app's site serves. */
enum class Market { SE, IT, BR, CA, PH }

/** The site that the app serves is its market. */
typealias SiteId = Market

/** The site's region is its market. */
typealias SiteRegion = Market
