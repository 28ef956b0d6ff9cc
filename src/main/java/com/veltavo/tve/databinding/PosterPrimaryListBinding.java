/*
 * Binds a poster list section: a ConstraintLayout holding the items RecyclerView, a section title,
 * a loading shimmer and a view-more button. inflate builds component_poster_primary_list and
 * passes its root to bind, which looks up the four children in that order. The first one missing
 * stops bind with a NullPointerException naming its id, so a binding made by bind carries all four
 * views.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltavo.tve.ui.components.views.RailLoadingShimmerTV;
import com.travelchannel.watcher.R;

public final class PosterPrimaryListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView itemsRecyclerView;

    @NonNull
    public final AppCompatTextView sectionTitle;

    @NonNull
    public final RailLoadingShimmerTV shimmer;

    @NonNull
    public final AppCompatButton viewMoreItems;

    public PosterPrimaryListBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull RecyclerView itemsRecyclerView,
                                    @NonNull AppCompatTextView sectionTitle,
                                    @NonNull RailLoadingShimmerTV shimmer,
                                    @NonNull AppCompatButton viewMoreItems) {
        this.rootView = rootView;
        this.itemsRecyclerView = itemsRecyclerView;
        this.sectionTitle = sectionTitle;
        this.shimmer = shimmer;
        this.viewMoreItems = viewMoreItems;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static PosterPrimaryListBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup; if, say, shimmer is missing, id still holds R.id.shimmer
        // when the throw is reached.
        int id;
        id = R.id.itemsRecyclerView;
        // A view with this id that is not a RecyclerView makes this cast throw ClassCastException.
        RecyclerView itemsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (itemsRecyclerView != null) {
            id = R.id.sectionTitle;
            AppCompatTextView sectionTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionTitle != null) {
                id = R.id.shimmer;
                // The view with this id must be a RailLoadingShimmerTV.
                RailLoadingShimmerTV shimmer = (RailLoadingShimmerTV) ViewBindings.findChildViewById(rootView, id);
                if (shimmer != null) {
                    id = R.id.viewMoreItems;
                    AppCompatButton viewMoreItems = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
                    if (viewMoreItems != null) {
                        // The ConstraintLayout cast of the root happens only after all four
                        // children are found.
                        return new PosterPrimaryListBinding((ConstraintLayout) rootView,
                                itemsRecyclerView, sectionTitle, shimmer, viewMoreItems);
                    }
                }
            }
        }
        // Reached only through a failed lookup, with id naming the view that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static PosterPrimaryListBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // Unattached inflation returns the section root itself for bind, while parent still
        // supplies layout params; the root is added to parent only when attachToParent is true.
        View root = inflater.inflate(R.layout.component_poster_primary_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
