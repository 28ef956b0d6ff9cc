/*
 * Shows whether the session has a provider and switches between the link and unlink actions.
 * Linking sets signInPending and hands off to LoginFeature.Handler. If the fragment resumes with
 * the flag set and a provider now in the session, it clears the flag and shows
 * SignInSuccessFragment with this fragment as target. onActivityResult with that request code then
 * redraws. Unlinking clears the session's providerId and sets the ECL state to NotLinked.
 * showProvider reads the session afresh each time, so every path ends by redrawing from it.
 */
package com.veltavo.tve.presentation.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.features.LoginFeature
import com.veltavo.tve.domain.model.DomainItem
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.ecl.EclManager
import com.veltavo.tve.ecl.EclState
import org.koin.android.ext.android.inject

/**
 * The settings' TV provider: the provider that this device is signed in through, with its unlink;
 * or, with none, the sign-in through the app's sign-in service and the sites where it is
 * completed. A sign-in that completed while the user was away ends in the sign-in success dialog.
 */
class TVProviderFragment : SignInFragment() {
    private val lunaClient: LunaClient by inject()
    private val eclManager: EclManager by inject()
    private val loginHandler: LoginFeature.Handler by inject()
    private val config: GetConfigUseCase by inject()
    /**
     * A plain field, not saved in instance state, so it resets to false whenever the fragment is
     * recreated.
     */
    private var signInPending = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tv_provider, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.linkProviderButton).setOnClickListener { LoadSignInPageFunction(this).invoke() }
        view.findViewById<View>(R.id.unlinkProviderButton).setOnClickListener { UnLinkProviderFunction(this).invoke() }
        // With no config the domain list is empty, and joinToString gives an empty string for the
        // format's argument.
        val domains = config.getConfig()?.signInDomains.orEmpty().map(::DomainItem)
        view.findViewById<TextView>(R.id.signInDomainsText).text =
            getString(R.string.tv_provider_sign_in_domains, domains.joinToString(transform = DomainItemLabelMapper))
    }

    override fun onResume() {
        super.onResume()
        // The flag alone is not enough. A user who left the login flow without signing in returns
        // with no provider, so the flag stays set for the next resume.
        if (signInPending && providerId() != null) {
            signInPending = false
            SignInSuccessFragment.create().also {
                @Suppress("DEPRECATION")
                it.setTargetFragment(this, SIGN_IN_REQUEST)
            }.show(parentFragmentManager, SIGN_IN_SUCCESS)
        }
        // Runs on every resume, since the session may have changed while another screen was in
        // front.
        showProvider()
    }

    fun loadSignInPage() {
        signInPending = true
        loginHandler.startLogin(requireContext(), this)
    }

    fun unLinkProvider() {
        // With no session nothing is copied, but the ECL state is still reset and the view
        // redrawn.
        lunaClient.sessionManager.session?.let { lunaClient.sessionManager.setSession(it.copy(providerId = null)) }
        eclManager.authState = EclState.NotLinked
        showProvider()
    }

    @Deprecated("The sign-in success dialog answers through its target fragment.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SIGN_IN_REQUEST) showProvider()
    }

    private fun providerId(): String? = lunaClient.sessionManager.session?.providerId

    private fun showProvider() {
        // Returns early when the view is gone, for example when a result arrives after
        // onDestroyView.
        val view = view ?: return
        val provider = providerId()
        view.findViewById<TextView>(R.id.providerStatusText).text =
            provider?.let { getString(R.string.tv_provider_linked, it) } ?: getString(R.string.tv_provider_not_linked)
        // The domains text and the link button show only with no provider, and the unlink button
        // only with one.
        view.findViewById<View>(R.id.signInDomainsText).isVisible = provider == null
        view.findViewById<View>(R.id.linkProviderButton).isVisible = provider == null
        view.findViewById<View>(R.id.unlinkProviderButton).isVisible = provider != null
    }

    private companion object {
        const val SIGN_IN_REQUEST = 100
        const val SIGN_IN_SUCCESS = "sign_in_success"
    }
}
