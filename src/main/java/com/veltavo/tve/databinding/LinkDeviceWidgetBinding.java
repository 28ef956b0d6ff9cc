/*
 * Binds the link device widget layout, a LinearLayout holding one required text view found by the
 * adDeviceId id. inflate builds the layout and passes its root to bind, which throws a
 * NullPointerException naming the id when the text view is missing.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

public final class LinkDeviceWidgetBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final AppCompatTextView adDeviceId;

    public LinkDeviceWidgetBinding(@NonNull LinearLayout rootView,
                                   @NonNull AppCompatTextView adDeviceId) {
        this.rootView = rootView;
        this.adDeviceId = adDeviceId;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static LinkDeviceWidgetBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.adDeviceId;
        // Returns null when no view under the root has this id, which sends control to the throw
        // below.
        AppCompatTextView adDeviceId = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (adDeviceId != null) {
            // The root cast to LinearLayout happens only after the child is found.
            return new LinkDeviceWidgetBinding((LinearLayout) rootView, adDeviceId);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static LinkDeviceWidgetBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the inflated root, not the parent, reaches bind.
        View root = inflater.inflate(R.layout.link_device_widget, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
