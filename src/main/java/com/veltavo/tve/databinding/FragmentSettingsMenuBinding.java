/*
 * Holds typed references to the settings menu layout's views. inflate builds the layout from its
 * resource and passes the new root to bind. bind looks up each required child under that root and
 * throws if one is absent. The fields are final and set once by the constructor, so a binding
 * stays tied to the view tree it was made from.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

/**
 * Binding for fragment_settings_menu: the settings menu and the container of the chosen entry's
 * screen, both required.
 */
public final class FragmentSettingsMenuBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final HorizontalGridView gridMenuList;

    @NonNull
    public final FrameLayout settingsChildContainer;

    public FragmentSettingsMenuBinding(@NonNull LinearLayout rootView, @NonNull HorizontalGridView gridMenuList,
                                       @NonNull FrameLayout settingsChildContainer) {
        this.rootView = rootView;
        this.gridMenuList = gridMenuList;
        this.settingsChildContainer = settingsChildContainer;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentSettingsMenuBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so a break out of the block leaves it naming the
        // view that was not found, for the exception message.
        int id;
        missingId: {
            id = R.id.gridMenuList;
            HorizontalGridView gridMenuList = ViewBindings.findChildViewById(rootView, id);
            if (gridMenuList == null) break missingId;
            id = R.id.settingsChildContainer;
            FrameLayout settingsChildContainer = ViewBindings.findChildViewById(rootView, id);
            if (settingsChildContainer == null) break missingId;
            // The root is cast to LinearLayout without a check, so a root of another type throws
            // ClassCastException here, after both children were found.
            return new FragmentSettingsMenuBinding((LinearLayout) rootView, gridMenuList, settingsChildContainer);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentSettingsMenuBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attachToParent false, so it can take layout params from parent
        // without being added to it; addView then attaches it. With attachToParent true, parent
        // must not be null, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_settings_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
