package com.veltavo.luna.utils

import androidx.lifecycle.MutableLiveData

/** Live data that renderers emit their updates through, to the components that observe it. */
class LiveEvent<T> : MutableLiveData<T>() {
    fun emit(event: T) {
        value = event
    }
}
