/*
 * Binds the modal page header layout, a LinearLayout with one required close button image found by
 * the closeButton id. inflate builds component_modal_page_header and passes its root to bind,
 * which throws a NullPointerException naming the id when the image is absent.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

public final class ModalPageHeaderBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView closeButton;

    public ModalPageHeaderBinding(@NonNull LinearLayout rootView,
                                  @NonNull AppCompatImageView closeButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ModalPageHeaderBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.closeButton;
        // A null result here means the layout lacks the close button and leads to the throw below.
        AppCompatImageView closeButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (closeButton != null) {
            // The LinearLayout cast is done only after the child is found.
            return new ModalPageHeaderBinding((LinearLayout) rootView, closeButton);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ModalPageHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Unattached inflation returns the header root itself for bind; the root is added to
        // parent only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.component_modal_page_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
