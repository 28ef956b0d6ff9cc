package com.welredor.android.engine

/** A user's session in the query engine, in each of the roles that the SDK's parts take it in. */
internal interface EngineHandle :
    SessionEngine, EngineLifecycle, StateSyncSource, QueryStateSource, ListStateSource, EventSink
