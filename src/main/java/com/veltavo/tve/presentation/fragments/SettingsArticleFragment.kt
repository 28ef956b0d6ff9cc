/*
 * Settings screen that shows an HTML article taken from its arguments in a web view. Help pages
 * also show an app version line, and about pages show a consent button. The alias and the article
 * are read lazily from the arguments. onViewCreated binds the view, sets up the web view and
 * button, and then loads the article. The binding exists only between onViewCreated and
 * onDestroyView.
 */
package com.veltavo.tve.presentation.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.veltavo.common.webview.WebViewUtils
import com.veltavo.tve.databinding.FragmentSettingsBinding
import com.veltavo.tve.presentation.interfaces.InitialFocusRequester
import com.veltavo.tve.ui.components.utils.ArticleHtmlHelpers
import com.veltavo.tve.utils.DeviceUtils
import com.travelchannel.watcher.R

class SettingsArticleFragment : SettingsArticleBaseFragment(), InitialFocusRequester {

    companion object

    private var binding: FragmentSettingsBinding? = null
    private val settingsAliasLazy = lazy { arguments?.getString("settings_alias") }
    private val settingsAlias get() = settingsAliasLazy.value
    private val settingsArticleLazy = lazy { arguments?.getString("settings_article") }
    val settingsArticle get() = settingsArticleLazy.value

    val requireBinding get() = binding!!

    /**
     * Returns an empty string when there is no context, no package info or no version name.
     */
    fun getAppVersion(): String =
        context?.packageManager?.getPackageInfo(requireContext().packageName, 0)?.versionName ?: ""

    fun showAppVersion() {
        requireBinding.appVersionLabel.isVisible = true
        requireBinding.appVersionText.isVisible = true
        requireBinding.appVersionText.apply {
            // The version is formatted into app_version, and the same text is used as the content
            // description.
            text = String.format(getString(R.string.app_version), getAppVersion())
            contentDescription = text
        }
    }

    fun loadArticle(article: String) {
        // Strip the rich-text wrapper from the serialized article body
        val formattedArticle = article
            .replace("[ArticleBodyRichText(richTextHtml=", "")
            .replace(")]", "")
        // For example, [ArticleBodyRichText(richTextHtml=<p>Hi</p>)] becomes <p>Hi</p>. With an
        // alias, the text is then reformatted for it; with a null alias, the stripped text is
        // loaded as is.
        val modifiedArticle =
            settingsAlias?.let {
                ArticleHtmlHelpers.ArticleHtmlProcessor.formatForAlias(formattedArticle, it)
            }

        WebViewUtils.loadHtml(
            requireBinding.articleWebView,
            ArticleHtmlHelpers.ArticleHtmlProcessor.wrapInHtml(modifiedArticle ?: formattedArticle)
        )

        // Any alias that merely contains help, such as faq-help, shows the version; a null alias
        // does not.
        if (settingsAlias?.contains("help") == true) {
            showAppVersion()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_other_settings, container, false)
    }

    override fun onDestroyView() {
        // Clear the web view before the binding is released
        binding?.articleWebView?.loadUrl("about:blank")
        super.onDestroyView()
        // Released last so the blank-page load above can still reach the view. requireBinding
        // throws after this.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentSettingsBinding.bind(view)

        setupWebView()
        settingsArticle?.let { loadArticle(it) }
    }

    private fun setupWebView() {
        requireBinding.articleWebView.apply {
            setBackgroundColor(Color.TRANSPARENT)
            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = true
        }

        setupAboutButton()
    }

    fun setupAboutButton() {
        // The button is visible only for aliases containing about while consent is enabled;
        // otherwise it stays hidden and gets no listeners.
        val showButton = settingsAlias?.contains("about") == true && getConsentsManager().isConsentEnabled()
        requireBinding.consentsButton.apply {
            isVisible = showButton
            if (showButton) {
                setOnKeyListener { _, keyCode, event -> focusMenuOnUp(keyCode, event) }
                setOnClickListener {
                    requestConsents(this.text.toString())
                }
            }
        }
    }

    /**
     * The consent button gets focus when consent is enabled and the alias lacks help. Otherwise
     * the web view gets focus when accessibility is on or the alias lacks help. A null alias fails
     * both contains checks, so in that case only accessibility can focus the web view.
     */
    override fun requestInitialFocus() {
        when {
            getConsentsManager().isConsentEnabled() && settingsAlias?.contains("help") == false ->
                binding?.consentsButton?.requestFocus()
            DeviceUtils.isAccessibilityEnabled(context) || settingsAlias?.contains("help") == false ->
                binding?.articleWebView?.requestFocus()
        }
    }
}
