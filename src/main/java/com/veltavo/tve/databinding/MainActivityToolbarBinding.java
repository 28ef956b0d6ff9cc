/*
 * Binds the main activity toolbar: bind takes a MainActivityToolbar root and looks up the
 * affiliate logo image, its text, the logo button and the cast route button by id, stopping at the
 * first one missing. Every one is required, and a missing child throws a NullPointerException
 * naming its id. The found views are kept in final fields, with getRoot returning the toolbar
 * itself.
 */
package com.veltavo.tve.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltavo.tve.presentation.views.CastMediaRouteButton;
import com.veltavo.tve.presentation.views.MainActivityToolbar;
import com.travelchannel.watcher.R;

public final class MainActivityToolbarBinding implements ViewBinding {
    @NonNull
    public final MainActivityToolbar rootView;

    @NonNull
    public final AppCompatImageView affiliateLogo;

    @NonNull
    public final AppCompatTextView affiliateLogoText;

    @NonNull
    public final AppCompatImageButton logo;

    @NonNull
    public final CastMediaRouteButton mediaRouteButton;

    public MainActivityToolbarBinding(@NonNull MainActivityToolbar rootView,
                                      @NonNull AppCompatImageView affiliateLogo,
                                      @NonNull AppCompatTextView affiliateLogoText,
                                      @NonNull AppCompatImageButton logo,
                                      @NonNull CastMediaRouteButton mediaRouteButton) {
        this.rootView = rootView;
        this.affiliateLogo = affiliateLogo;
        this.affiliateLogoText = affiliateLogoText;
        this.logo = logo;
        this.mediaRouteButton = mediaRouteButton;
    }

    @NonNull
    @Override
    public MainActivityToolbar getRoot() {
        return this.rootView;
    }

    @NonNull
    public static MainActivityToolbarBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, when the chain breaks, it holds the id of the view
        // that was not found.
        int id;
        id = R.id.affiliateLogo;
        AppCompatImageView affiliateLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (affiliateLogo != null) {
            id = R.id.affiliateLogoText;
            AppCompatTextView affiliateLogoText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (affiliateLogoText != null) {
                id = R.id.logo;
                AppCompatImageButton logo = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
                if (logo != null) {
                    id = R.id.media_route_button;
                    // The view carrying media_route_button must be a CastMediaRouteButton or this
                    // cast throws ClassCastException.
                    CastMediaRouteButton mediaRouteButton = (CastMediaRouteButton) ViewBindings.findChildViewById(rootView, id);
                    if (mediaRouteButton != null) {
                        // The root cast runs last, so a root that is not a MainActivityToolbar is
                        // reported only when all four children exist; otherwise the missing-view
                        // exception comes first.
                        return new MainActivityToolbarBinding((MainActivityToolbar) rootView, affiliateLogo,
                                affiliateLogoText, logo, mediaRouteButton);
                    }
                }
            }
        }
        // getResourceName expands the stored id into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
