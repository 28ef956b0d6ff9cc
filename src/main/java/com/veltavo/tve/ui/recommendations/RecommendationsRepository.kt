package com.veltavo.tve.ui.recommendations

import com.veltavo.luna.LunaClient
import com.veltavo.tve.ui.components.models.CarouselItemModel
import io.reactivex.Observable
import kotlinx.serialization.builtins.ListSerializer

/** The content that the TV home screen recommends, from the API. */
class RecommendationsRepository(private val lunaClient: LunaClient) {

    /** A home screen channel and the programs it is to show. */
    data class ChannelPrograms(val channelId: Long, val programs: List<CarouselItemModel>)

    private var channelId = -1L

    fun setChannelId(channelId: Long) {
        this.channelId = channelId
    }

    fun getRecommendations(): Observable<List<CarouselItemModel>> = Observable.fromCallable {
        LunaClient.json.decodeFromString(ListSerializer(CarouselItemModel.serializer()), lunaClient.get("recommendations"))
    }

    fun getChannelPrograms(): Observable<ChannelPrograms> {
        val channel = channelId
        return getRecommendations().map { ChannelPrograms(channel, it) }
    }
}
