package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

/**
 * Binding for fragment_other_settings: a LinearLayout root with the article's web view, the app
 * version label and text and the consents button, all required.
 */
public final class FragmentSettingsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final WebView articleWebView;

    @NonNull
    public final AppCompatTextView appVersionLabel;

    @NonNull
    public final AppCompatTextView appVersionText;

    @NonNull
    public final AppCompatButton consentsButton;

    public FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull WebView articleWebView,
                                   @NonNull AppCompatTextView appVersionLabel,
                                   @NonNull AppCompatTextView appVersionText,
                                   @NonNull AppCompatButton consentsButton) {
        this.rootView = rootView;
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

    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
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
            return new FragmentSettingsBinding((LinearLayout) rootView, articleWebView, appVersionLabel,
                    appVersionText, consentsButton);
        }
        // id names the first child lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_other_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
