/*
 * Binds the hero carousel layout: inflate creates the view tree and passes its root to bind, which
 * finds the tab indicator, the pager and the two edge views by id and keeps them in final fields.
 * A missing child ends bind with a NullPointerException naming that id, so an instance built by
 * bind holds all four. getRoot returns the ConstraintLayout root that both methods work on.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.travelchannel.watcher.R;

/**
 * Holds the views of component_hero_carousel so callers reach the pager, its indicator and the
 * edge views that page it without looking them up again.
 */
public final class HeroCarouselBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final View advanceView;

    @NonNull
    public final View navView;

    public HeroCarouselBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout,
                               @NonNull ViewPager viewPager, @NonNull View advanceView,
                               @NonNull View navView) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.advanceView = advanceView;
        this.navView = navView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * All four children are required. They are looked up in field order, and the first one that is
     * absent stops the chain.
     */
    @NonNull
    public static HeroCarouselBinding bind(@NonNull View rootView) {
        // Holds the id of the most recent lookup, so when the chain breaks it names the child that
        // was not found; for example a layout lacking navView reaches the throw with id equal to
        // R.id.navView.
        int id;
        id = R.id.tabLayout;
        TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
        if (tabLayout != null) {
            id = R.id.viewPager;
            ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (viewPager != null) {
                id = R.id.advanceView;
                View advanceView = ViewBindings.findChildViewById(rootView, id);
                if (advanceView != null) {
                    id = R.id.navView;
                    View navView = ViewBindings.findChildViewById(rootView, id);
                    if (navView != null) {
                        // The root is cast only after every child is found, so a missing child is
                        // reported before a root of the wrong type would throw ClassCastException.
                        return new HeroCarouselBinding((ConstraintLayout) rootView, tabLayout,
                                viewPager, advanceView, navView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static HeroCarouselBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout params while returning
        // the new root itself rather than the parent; the root is then added by hand when asked,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.component_hero_carousel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
