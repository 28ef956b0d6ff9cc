/*
 * Binds one network filter entry, a RelativeLayout holding a line view, a network logo image and a
 * network name text. inflate builds component_network_filter and hands its root to bind, which
 * looks up the three children in that order and stops at the first missing one with a
 * NullPointerException naming its id. Each found view is kept in a final field alongside the root.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

public final class NetworkFilterBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final View line;

    @NonNull
    public final AppCompatImageView networkLogo;

    @NonNull
    public final AppCompatTextView networkName;

    public NetworkFilterBinding(@NonNull RelativeLayout rootView, @NonNull View line,
                                @NonNull AppCompatImageView networkLogo,
                                @NonNull AppCompatTextView networkName) {
        this.rootView = rootView;
        this.line = line;
        this.networkLogo = networkLogo;
        this.networkName = networkName;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static NetworkFilterBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup so the exception names the child that broke the chain.
        int id;
        id = R.id.line;
        // line is kept as a plain View, so any view type with this id is accepted; the next two
        // lookups are cast to their widget types.
        View line = ViewBindings.findChildViewById(rootView, id);
        if (line != null) {
            id = R.id.networkLogo;
            AppCompatImageView networkLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (networkLogo != null) {
                id = R.id.networkName;
                AppCompatTextView networkName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                if (networkName != null) {
                    // The RelativeLayout cast runs only after all three children are found.
                    return new NetworkFilterBinding((RelativeLayout) rootView, line, networkLogo,
                            networkName);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static NetworkFilterBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Unattached inflation hands bind the entry root rather than the parent; attachToParent
        // true then requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.component_network_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
