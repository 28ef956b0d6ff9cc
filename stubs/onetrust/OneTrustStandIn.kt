/*
 * Stand-in for the OneTrust consent SDK, which no registry here serves: a plain one that keeps
 * the user's choices on the device. Its banner and preference centre show nothing; they count
 * the requests.
 */
package onetrust

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.tve.onetrust.consents.ConsentCategory
import com.veltavo.tve.onetrust.consents.OneTrustConsentsManager
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Locale

class OneTrustStandIn(private val preferences: SharedPreferences) : OneTrustConsentsManager {
    var bannersShown = 0
        private set
    var preferenceCentresShown = 0
        private set

    override fun getConsentCategories(): Single<List<ConsentCategory>> = Single.fromCallable {
        preferences.getStringSet(KEY_CONSENTED, null).orEmpty().map { ConsentCategory(it, true) }
    }

    override fun getCountryCode(): String = Locale.getDefault().country

    override fun showPreferenceCenter(activity: AppCompatActivity): Completable =
        Completable.fromAction { preferenceCentresShown++ }

    override fun isConsentRequired(): Boolean = !preferences.contains(KEY_CONSENTED)

    override fun showBanner() {
        bannersShown++
    }

    private companion object {
        const val KEY_CONSENTED = "consented_categories"
    }
}
