/*
 * Holds the settings layout's views, found by id, plus an optional account view model and
 * fragment. inflate builds the layout detached, adds it to the parent when asked, and calls bind.
 * bind looks up eleven required children in a fixed order and throws, naming the first one
 * missing. setViewModel switches the screen between the account section and the article web view.
 * The fragment is only stored and returned.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;
import com.veltavo.tve.presentation.fragments.AccountFragment;
import com.veltavo.tve.presentation.viewmodel.AccountViewModel;

/**
 * Binding for fragment_other_settings: a LinearLayout root with the account's views (its header,
 * link menu and save buttons, shown once the account's view model is set) and error overlay, and
 * the article's web view, the app version label and text and the consents button, all required.
 */
public final class FragmentSettingsBinding implements ViewBinding {
    /**
     * The layout's root, returned by getRoot.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * Visible only while a view model is set, once setViewModel has run.
     */
    @NonNull
    public final LinearLayout accountContainer;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView headerTitle;

    /**
     * Its adapter and layout manager are not set here.
     */
    @NonNull
    public final RecyclerView linkMenuList;

    @NonNull
    public final AppCompatButton saveEmailButton;

    @NonNull
    public final AppCompatButton savePhoneButton;

    @NonNull
    public final FrameLayout errorOverlayContainer;

    /**
     * Visible only while no view model is set, once setViewModel has run.
     */
    @NonNull
    public final WebView articleWebView;

    @NonNull
    public final AppCompatTextView appVersionLabel;

    @NonNull
    public final AppCompatTextView appVersionText;

    @NonNull
    public final AppCompatButton consentsButton;

    /**
     * Null until setViewModel is called. The views' visibility follows it only through that
     * setter; a field write would leave them as they were.
     */
    @Nullable
    private AccountViewModel viewModel;

    /**
     * Only stored and returned; setting it changes no view.
     */
    @Nullable
    private AccountFragment fragment;

    /**
     * Takes the views as found; the view model and fragment start null, and both sections keep the
     * visibility the layout gives them.
     */
    public FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout accountContainer,
                                   @NonNull ImageView logoImage, @NonNull TextView headerTitle,
                                   @NonNull RecyclerView linkMenuList, @NonNull AppCompatButton saveEmailButton,
                                   @NonNull AppCompatButton savePhoneButton,
                                   @NonNull FrameLayout errorOverlayContainer, @NonNull WebView articleWebView,
                                   @NonNull AppCompatTextView appVersionLabel,
                                   @NonNull AppCompatTextView appVersionText,
                                   @NonNull AppCompatButton consentsButton) {
        this.rootView = rootView;
        this.accountContainer = accountContainer;
        this.logoImage = logoImage;
        this.headerTitle = headerTitle;
        this.linkMenuList = linkMenuList;
        this.saveEmailButton = saveEmailButton;
        this.savePhoneButton = savePhoneButton;
        this.errorOverlayContainer = errorOverlayContainer;
        this.articleWebView = articleWebView;
        this.appVersionLabel = appVersionLabel;
        this.appVersionText = appVersionText;
        this.consentsButton = consentsButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /** The account screen's view model: with one, the account's views show and the article's do not. */
    public void setViewModel(@Nullable AccountViewModel viewModel) {
        this.viewModel = viewModel;
        // Null hides the account section and shows the web view; non-null does the reverse. Both
        // views change together, so exactly one of them is visible after the call.
        accountContainer.setVisibility(viewModel == null ? View.GONE : View.VISIBLE);
        articleWebView.setVisibility(viewModel == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns whatever was last set, or null.
     */
    @Nullable
    public AccountViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Replacing or clearing the fragment has no effect on the views or the view model.
     */
    public void setFragment(@Nullable AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Nullable
    public AccountFragment getFragment() {
        return fragment;
    }

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Set before each lookup, so that when one fails it still holds the id that failed, for
        // the message.
        int id;
        // Breaking out of this labelled block skips the return and reaches the throw.
        missingId: {
            id = R.id.accountContainer;
            // Each lookup searches the views below the root, not the root itself. A view missing
            // from the layout stops the lookups there, so later ids are not checked.
            LinearLayout accountContainer = ViewBindings.findChildViewById(rootView, id);
            if (accountContainer == null) break missingId;
            id = R.id.logoImage;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) break missingId;
            id = R.id.headerTitle;
            TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) break missingId;
            id = R.id.linkMenuList;
            RecyclerView linkMenuList = ViewBindings.findChildViewById(rootView, id);
            if (linkMenuList == null) break missingId;
            id = R.id.saveEmailButton;
            AppCompatButton saveEmailButton = ViewBindings.findChildViewById(rootView, id);
            if (saveEmailButton == null) break missingId;
            id = R.id.savePhoneButton;
            AppCompatButton savePhoneButton = ViewBindings.findChildViewById(rootView, id);
            if (savePhoneButton == null) break missingId;
            id = R.id.errorOverlayContainer;
            FrameLayout errorOverlayContainer = ViewBindings.findChildViewById(rootView, id);
            if (errorOverlayContainer == null) break missingId;
            id = R.id.articleWebView;
            WebView articleWebView = ViewBindings.findChildViewById(rootView, id);
            if (articleWebView == null) break missingId;
            id = R.id.appVersionLabel;
            AppCompatTextView appVersionLabel = ViewBindings.findChildViewById(rootView, id);
            if (appVersionLabel == null) break missingId;
            id = R.id.appVersionText;
            AppCompatTextView appVersionText = ViewBindings.findChildViewById(rootView, id);
            if (appVersionText == null) break missingId;
            id = R.id.consentsButton;
            AppCompatButton consentsButton = ViewBindings.findChildViewById(rootView, id);
            if (consentsButton == null) break missingId;
            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // a ClassCastException here.
            return new FragmentSettingsBinding((LinearLayout) rootView, accountContainer, logoImage, headerTitle,
                    linkMenuList, saveEmailButton, savePhoneButton, errorOverlayContainer, articleWebView,
                    appVersionLabel, appVersionText, consentsButton);
        }
        // id names the first child lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so that bind receives this layout's root and not the parent;
        // the layout is added by hand just after.
        View root = inflater.inflate(R.layout.fragment_other_settings, parent, false);
        // With attachToParent true, parent must not be null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // The returned binding has no view model yet, so visibility stays as the layout sets it
        // until setViewModel is called.
        return bind(root);
    }
}
