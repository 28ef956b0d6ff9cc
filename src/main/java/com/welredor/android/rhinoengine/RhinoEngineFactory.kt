package com.welredor.android.rhinoengine

import com.welredor.android.engine.EngineFactory
import com.welredor.android.engine.EngineHandle2
import com.welredor.android.engine.QueryEngine
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * Makes the Rhino query engines, and the one thread that they all run on. Rhino runs interpreted
 * whatever the optimised-engine chance, since a device cannot load the classes it would compile.
 */
internal class RhinoEngineFactory : EngineFactory {
    private val scheduler = Schedulers.from(
        Executors.newSingleThreadExecutor { Thread(it, "SegmentsEngine").apply { isDaemon = true } },
    )
    private var latest: RhinoQueryEngine? = null

    override fun createEngine(optimisedEngineChance: Int): QueryEngine = RhinoQueryEngine().also { latest = it }

    override fun getEngineHandle(): EngineHandle2 = checkNotNull(latest) { "no engine created" }

    override fun getInitialisation(): Scheduler = scheduler
}
