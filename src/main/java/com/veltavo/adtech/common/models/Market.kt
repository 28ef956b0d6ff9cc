package com.veltavo.adtech.common.models

/** The market, by country, that the app serves. */
enum class Market { SE, IT }

/** The site that the app serves is its market. */
typealias SiteId = Market
