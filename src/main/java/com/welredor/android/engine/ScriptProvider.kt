package com.welredor.android.engine

import io.reactivex.Observable

/** The query script that the engine runs, again whenever it changes. */
interface ScriptProvider {
    val latestScriptStream: Observable<String>
}
