/*
 * Plain stand-in for BrightLine's SDK (an interactive ad renderer and ad service; not served). It
 * renders no ad: for each ad it loads, it puts a placeholder that shows into the hosting view,
 * and a click on it is the viewer's conversion. An ad that names no creative is unavailable.
 */
package brightline

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.json.JSONObject

class BrightLineSdk(private val context: Context, private val hostingView: ViewGroup, val debug: Boolean) {
    /** Whether the viewer may be tracked, as the app's consent says. */
    var trackingEnabled = false

    interface Listener {
        fun onLoaded()
        fun onShown()
        fun onConversion(conversion: String)
        fun onAdUnavailable(message: String)
    }

    /** Loads the ad that [payload] (the companion's framework and creative) names. */
    fun load(payload: String, listener: Listener) {
        val creative = JSONObject(payload).optJSONObject("companionData")?.optString("creative").orEmpty()
        if (creative.isEmpty()) return listener.onAdUnavailable("The ad names no creative.")
        hostingView.removeAllViews()
        hostingView.addView(
            TextView(context).apply {
                text = "BrightLine"
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.rgb(0x1E, 0x5A, 0x8C))
                setOnClickListener { listener.onConversion(creative) }
            },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
        )
        listener.onLoaded()
        listener.onShown()
    }

    fun stop() {
        hostingView.removeAllViews()
    }
}
