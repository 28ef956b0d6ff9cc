/*
 * Binds a prompt view holding two required buttons, link_tv and maybe_later, found by id under the
 * root passed to bind. Both lookups must succeed, or bind throws a NullPointerException naming the
 * id that was missing.
 */
package com.veltavo.tve.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

public final class LinkTvPromptBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final AppCompatButton linkTv;

    @NonNull
    public final AppCompatButton maybeLater;

    public LinkTvPromptBinding(@NonNull View rootView, @NonNull AppCompatButton linkTv,
                               @NonNull AppCompatButton maybeLater) {
        this.rootView = rootView;
        this.linkTv = linkTv;
        this.maybeLater = maybeLater;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static LinkTvPromptBinding bind(@NonNull View rootView) {
        // Keeps the last id tried so the exception message names the button that was not found.
        int id;
        id = R.id.link_tv;
        AppCompatButton linkTv = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
        if (linkTv != null) {
            id = R.id.maybe_later;
            AppCompatButton maybeLater = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (maybeLater != null) {
                // The root is stored as a plain View with no cast, so any view type works as long
                // as both buttons are found under it.
                return new LinkTvPromptBinding(rootView, linkTv, maybeLater);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
