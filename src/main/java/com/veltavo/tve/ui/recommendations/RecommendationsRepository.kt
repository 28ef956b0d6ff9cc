package com.veltavo.tve.ui.recommendations

/** The content that the TV home screen recommends. */
class RecommendationsRepository
