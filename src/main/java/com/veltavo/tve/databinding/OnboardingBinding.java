/*
 * Holds typed references to the onboarding layout's views. inflate builds the layout and passes
 * its root to bind. bind looks up the seven children in field order and fails on the first one
 * missing, so a binding only exists when every view is present. The fields are final and public,
 * so callers read the views directly, while getRoot returns the FrameLayout that the caller adds
 * to the screen.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

/**
 * Binding for onboarding: a FrameLayout root with the progress bar and the onboarding group,
 * which holds the network logo, the header and the body: its text and the row of channel icons. The
 * link prompt's buttons in the same layout are bound by LinkTvPromptBinding.
 */
public final class OnboardingBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LinearLayout onboardingViewGroup;

    @NonNull
    public final AppCompatImageView networkLogo;

    @NonNull
    public final AppCompatTextView headerTitle;

    @NonNull
    public final LinearLayout body;

    @NonNull
    public final AppCompatTextView bodyText;

    @NonNull
    public final LinearLayout channelIcons;

    public OnboardingBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
                             @NonNull LinearLayout onboardingViewGroup,
                             @NonNull AppCompatImageView networkLogo,
                             @NonNull AppCompatTextView headerTitle,
                             @NonNull LinearLayout body, @NonNull AppCompatTextView bodyText,
                             @NonNull LinearLayout channelIcons) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.onboardingViewGroup = onboardingViewGroup;
        this.networkLogo = networkLogo;
        this.headerTitle = headerTitle;
        this.body = body;
        this.bodyText = bodyText;
        this.channelIcons = channelIcons;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * findChildViewById searches the children of rootView and their descendants, but not rootView
     * itself. That is how nested views such as bodyText inside body are found from the root.
     */
    @NonNull
    public static OnboardingBinding bind(@NonNull View rootView) {
        // Each lookup sets id first, so the exception below always names the lookup that failed.
        int id;
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;
            id = R.id.onboardingViewGroup;
            LinearLayout onboardingViewGroup = ViewBindings.findChildViewById(rootView, id);
            if (onboardingViewGroup == null) break missingId;
            id = R.id.networkLogo;
            AppCompatImageView networkLogo = ViewBindings.findChildViewById(rootView, id);
            if (networkLogo == null) break missingId;
            id = R.id.headerTitle;
            AppCompatTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) break missingId;
            id = R.id.body;
            LinearLayout body = ViewBindings.findChildViewById(rootView, id);
            if (body == null) break missingId;
            id = R.id.bodyText;
            AppCompatTextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) break missingId;
            id = R.id.channelIcons;
            LinearLayout channelIcons = ViewBindings.findChildViewById(rootView, id);
            if (channelIcons == null) break missingId;
            // The cast to FrameLayout is unchecked: a root of another type passes all seven
            // lookups and then throws ClassCastException.
            return new OnboardingBinding((FrameLayout) rootView, progressBar, onboardingViewGroup,
                    networkLogo, headerTitle, body, bodyText, channelIcons);
        }
        // id names the first child lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static OnboardingBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the inflated root can take its layout params. Attaching is left
        // to addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
