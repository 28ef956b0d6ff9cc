package com.veltavo.tve.ui.components.presenters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The names of the video that plays: its own and its show's, which the player screen sets as it loads one. */
class MetaDataRepository {
    data class MetaData(val videoName: String?, val showName: String?)

    private val metaData = MutableLiveData(MetaData(null, null))

    fun setMetaData(videoName: String?, showName: String?) = metaData.postValue(MetaData(videoName, showName))

    fun metaData(): LiveData<MetaData> = metaData
}
