/* Stand-in for the Mux data SDK (vendor code, not served): only the members MuxPlaybackTracker calls, under the names it calls. */
package com.mux.stats.sdk.core

/** The monitor's options; the tracker sets none. */
class k
