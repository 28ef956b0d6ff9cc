/*
 * Wraps the link footer layout, whose root is a single AppCompatTextView, so rootView and textView
 * refer to the same view. bind does no child lookup and only checks and casts the root; inflate
 * creates the layout and passes its root to bind.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.travelchannel.watcher.R;

public final class LinkFooterWidgetBinding implements ViewBinding {
    @NonNull
    public final AppCompatTextView rootView;

    @NonNull
    public final AppCompatTextView textView;

    public LinkFooterWidgetBinding(@NonNull AppCompatTextView rootView,
                                   @NonNull AppCompatTextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @NonNull
    @Override
    public AppCompatTextView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static LinkFooterWidgetBinding bind(@NonNull View rootView) {
        // Casting null never throws, so this check keeps a null root from being stored in both
        // fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other view type throws ClassCastException here.
        AppCompatTextView textView = (AppCompatTextView) rootView;

        return new LinkFooterWidgetBinding((AppCompatTextView) rootView, textView);
    }

    @NonNull
    public static LinkFooterWidgetBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.link_footer_widget, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
