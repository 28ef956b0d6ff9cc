/*
 * Plain stand-in for the dynamic ad fetcher that a host app may hand the ad SDK (an ad service,
 * not part of this program); the SDK only keeps it.
 */
package com.ralranex.gmss

interface DynamicAdFetcher
