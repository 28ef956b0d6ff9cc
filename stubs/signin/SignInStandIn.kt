/*
 * Stand-in for the TV provider sign-in service (a sign-in service is not rebuilt here): it
 * takes the request to sign in and counts it, so that the screens' code runs. Nobody signs in.
 */
package signin

import android.content.Context
import androidx.fragment.app.Fragment
import com.veltavo.luna.features.LoginFeature

class SignInStandIn : LoginFeature.Handler {
    var requests = 0
        private set

    override fun startLogin(context: Context, fragment: Fragment) {
        requests++
    }
}
