package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.travelchannel.watcher.R;

/**
 * Holds the views of component_hero_carousel so callers reach the pager and its indicator without
 * looking them up again.
 */
public final class HeroCarouselBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final View heroPagerIndicator;

    @NonNull
    public final ViewPager2 heroViewPager;

    public HeroCarouselBinding(@NonNull ConstraintLayout rootView, @NonNull View heroPagerIndicator,
                               @NonNull ViewPager2 heroViewPager) {
        this.rootView = rootView;
        this.heroPagerIndicator = heroPagerIndicator;
        this.heroViewPager = heroViewPager;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Both children are required. They are looked up in field order, and the first one that is
     * absent stops the chain.
     */
    @NonNull
    public static HeroCarouselBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.heroPagerIndicator;
        View heroPagerIndicator = ViewBindings.findChildViewById(rootView, id);
        if (heroPagerIndicator != null) {
            id = R.id.heroViewPager;
            ViewPager2 heroViewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (heroViewPager != null) {
                return new HeroCarouselBinding((ConstraintLayout) rootView, heroPagerIndicator,
                        heroViewPager);
            }
        }
        // id still holds the last id tried, so the message names the first missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static HeroCarouselBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build layout params for root. Attaching is done below
        // so that bind receives root itself, not parent.
        View root = inflater.inflate(R.layout.component_hero_carousel, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
