/*
 * Binds the network circle widget, a ConstraintLayout that shows an image and a title. inflate
 * builds the network_circle_widget layout and passes its root to bind, which looks up imageHolder
 * and then titleHolder, throwing a NullPointerException that names the first missing id. The found
 * views and the root are kept in final fields for callers.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

public final class NetworkCircleWidgetBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageHolder;

    @NonNull
    public final AppCompatTextView titleHolder;

    public NetworkCircleWidgetBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull AppCompatImageView imageHolder,
                                      @NonNull AppCompatTextView titleHolder) {
        this.rootView = rootView;
        this.imageHolder = imageHolder;
        this.titleHolder = titleHolder;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static NetworkCircleWidgetBinding bind(@NonNull View rootView) {
        // Holds the id of the latest lookup; if imageHolder is present but titleHolder is not, the
        // throw names R.id.titleHolder.
        int id;
        id = R.id.imageHolder;
        AppCompatImageView imageHolder = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageHolder != null) {
            id = R.id.titleHolder;
            AppCompatTextView titleHolder = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleHolder != null) {
                // Reached only when both children exist; a root that is not a ConstraintLayout
                // then fails this cast with ClassCastException.
                return new NetworkCircleWidgetBinding((ConstraintLayout) rootView, imageHolder, titleHolder);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static NetworkCircleWidgetBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // Inflates without attaching so the widget root itself is returned for bind, then adds it
        // to parent by hand when attachToParent is true.
        View root = inflater.inflate(R.layout.network_circle_widget, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
