/*
 * Holds typed references to the splash layout's progress bar, texts and buttons. inflate builds
 * the layout and hands the root to bind. bind finds the seven children in a set order and throws
 * if any is absent. The public constructor also lets a binding be made directly from views, in
 * which case no lookup or check runs beyond the non-null annotations.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

/**
 * Binding for splash: a LinearLayout root with the progress bar, the error and update texts,
 * the help text, the migration text and the error and update buttons, all required.
 */
public final class SplashBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final AppCompatTextView migrationText;

    @NonNull
    public final AppCompatTextView errorTextHeading;

    @NonNull
    public final AppCompatTextView errorText;

    @NonNull
    public final AppCompatTextView helpText;

    @NonNull
    public final AppCompatButton errorButton;

    @NonNull
    public final AppCompatButton updateButton;

    /**
     * Unlike bind, this constructor does not check that the views belong to one tree or to this
     * layout. It only stores what it is given.
     */
    public SplashBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar,
                         @NonNull AppCompatTextView migrationText,
                         @NonNull AppCompatTextView errorTextHeading,
                         @NonNull AppCompatTextView errorText, @NonNull AppCompatTextView helpText,
                         @NonNull AppCompatButton errorButton,
                         @NonNull AppCompatButton updateButton) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.migrationText = migrationText;
        this.errorTextHeading = errorTextHeading;
        this.errorText = errorText;
        this.helpText = helpText;
        this.errorButton = errorButton;
        this.updateButton = updateButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * The lookups run in field order, from progressBar to updateButton. The first null ends the
     * labelled block, so later views are not searched for.
     */
    @NonNull
    public static SplashBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so the message below names the exact view that
        // was absent.
        int id;
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;
            id = R.id.migrationText;
            AppCompatTextView migrationText = ViewBindings.findChildViewById(rootView, id);
            if (migrationText == null) break missingId;
            id = R.id.errorTextHeading;
            AppCompatTextView errorTextHeading = ViewBindings.findChildViewById(rootView, id);
            if (errorTextHeading == null) break missingId;
            id = R.id.errorText;
            AppCompatTextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) break missingId;
            id = R.id.helpText;
            AppCompatTextView helpText = ViewBindings.findChildViewById(rootView, id);
            if (helpText == null) break missingId;
            id = R.id.errorButton;
            AppCompatButton errorButton = ViewBindings.findChildViewById(rootView, id);
            if (errorButton == null) break missingId;
            id = R.id.updateButton;
            AppCompatButton updateButton = ViewBindings.findChildViewById(rootView, id);
            if (updateButton == null) break missingId;
            // The unchecked cast requires the root to be a LinearLayout, as inflate produces. Any
            // other root throws ClassCastException here.
            return new SplashBinding((LinearLayout) rootView, progressBar, migrationText,
                    errorTextHeading, errorText, helpText, errorButton, updateButton);
        }
        // id names the first child lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is built detached, so no layout pass runs before bind. With attachToParent
        // true it is then added with addView, which fails on a null parent.
        View root = inflater.inflate(R.layout.splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
