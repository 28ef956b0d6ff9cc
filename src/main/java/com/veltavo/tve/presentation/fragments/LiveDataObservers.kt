package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

/** Observes through a LiveDataObserver, so the same function is not added twice for an owner. */
fun <T> LiveData<T>.observeChanges(owner: LifecycleOwner, function: (T) -> Unit) =
    observe(owner, LiveDataObserver(function))

fun <T> LiveData<T>.clearObservers(owner: LifecycleOwner) = removeObservers(owner)
