/*
 * Wraps the component_links layout, whose root is itself a RecyclerView, so the binding's root and
 * its recyclerView field are the same view. inflate builds the layout and hands the root to bind,
 * which checks and casts it without any child lookups.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.travelchannel.watcher.R;

public final class ComponentLinksBinding implements ViewBinding {
    @NonNull
    public final RecyclerView rootView;

    @NonNull
    public final RecyclerView recyclerView;

    public ComponentLinksBinding(@NonNull RecyclerView rootView,
                                 @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ComponentLinksBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass the casts below without error and be stored in
        // both fields, since casting null never throws.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a RecyclerView throws ClassCastException here.
        RecyclerView recyclerView = (RecyclerView) rootView;

        return new ComponentLinksBinding((RecyclerView) rootView, recyclerView);
    }

    @NonNull
    public static ComponentLinksBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.component_links, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
