package com.veltavo.adtech.common.extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Keeps the subscription with the others that end together. */
fun Disposable.addTo(disposables: CompositeDisposable): Disposable = apply { disposables.add(this) }
