/*
 * Binds one hero carousel item: inflate builds the item layout and bind looks up twelve child
 * views by id in a nested chain, where each required lookup must succeed before the next is tried.
 * Eleven are required and a missing one throws a NullPointerException naming its id; linearLayout
 * alone may be absent and is then stored as null. The finished object exposes each view through a
 * final field and returns the ConstraintLayout root from getRoot.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltavo.tve.presentation.badge.ui.CustomBadgeLabelView;
import com.veltavo.tve.ui.components.views.FocusAwareFrameLayout;
import com.travelchannel.watcher.R;

public final class HeroCarouselItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton ctaButton;

    @NonNull
    public final FocusAwareFrameLayout ctaButtonLayout;

    @NonNull
    public final CustomBadgeLabelView customBadge;

    @NonNull
    public final View focusableDummy;

    @NonNull
    public final View heroGradientTop;

    @NonNull
    public final AppCompatImageView homeHeroTitleImage;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final AppCompatTextView liveBadge;

    /**
     * The only field that may be null: bind stores whatever the linearLayout lookup returns
     * without checking it, so callers must test it before use.
     */
    @Nullable
    public final LinearLayout linearLayout;

    @NonNull
    public final AppCompatTextView secondaryTitle;

    @NonNull
    public final AppCompatTextView subtitle;

    @NonNull
    public final AppCompatTextView title;

    /**
     * Arguments follow bind's lookup order, with linearLayout before liveBadge, which differs from
     * the order the fields are declared in.
     */
    public HeroCarouselItemBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull AppCompatButton ctaButton,
                                   @NonNull FocusAwareFrameLayout ctaButtonLayout,
                                   @NonNull CustomBadgeLabelView customBadge,
                                   @NonNull View focusableDummy, @NonNull View heroGradientTop,
                                   @NonNull AppCompatImageView homeHeroTitleImage,
                                   @NonNull AppCompatImageView image,
                                   @Nullable LinearLayout linearLayout,
                                   @NonNull AppCompatTextView liveBadge,
                                   @NonNull AppCompatTextView secondaryTitle,
                                   @NonNull AppCompatTextView subtitle,
                                   @NonNull AppCompatTextView title) {
        this.rootView = rootView;
        this.ctaButton = ctaButton;
        this.ctaButtonLayout = ctaButtonLayout;
        this.customBadge = customBadge;
        this.focusableDummy = focusableDummy;
        this.heroGradientTop = heroGradientTop;
        this.homeHeroTitleImage = homeHeroTitleImage;
        this.image = image;
        this.linearLayout = linearLayout;
        this.liveBadge = liveBadge;
        this.secondaryTitle = secondaryTitle;
        this.subtitle = subtitle;
        this.title = title;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static HeroCarouselItemBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup so the throw at the end names the last id tried; since the
        // chain stops at the first missing required view, that is the id of the missing view.
        int id;
        id = R.id.cta_button;
        AppCompatButton ctaButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
        if (ctaButton != null) {
            id = R.id.cta_button_layout;
            FocusAwareFrameLayout ctaButtonLayout = (FocusAwareFrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (ctaButtonLayout != null) {
                id = R.id.customBadge;
                CustomBadgeLabelView customBadge = (CustomBadgeLabelView) ViewBindings.findChildViewById(rootView, id);
                if (customBadge != null) {
                    id = R.id.focusable_dummy;
                    View focusableDummy = ViewBindings.findChildViewById(rootView, id);
                    if (focusableDummy != null) {
                        id = R.id.heroGradientTop;
                        View heroGradientTop = ViewBindings.findChildViewById(rootView, id);
                        if (heroGradientTop != null) {
                            id = R.id.homeHeroTitleImage;
                            AppCompatImageView homeHeroTitleImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                            if (homeHeroTitleImage != null) {
                                id = R.id.image;
                                AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                if (image != null) {
                                    // Optional view: may be absent in some layout variants
                                    id = R.id.linearLayout;
                                    // Unlike its neighbours this result is not checked, so a
                                    // missing linearLayout passes through as null, and because id
                                    // is reassigned on the next line its absence is never the one
                                    // named in the exception.
                                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                    id = R.id.liveBadge;
                                    AppCompatTextView liveBadge = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                    if (liveBadge != null) {
                                        id = R.id.secondaryTitle;
                                        AppCompatTextView secondaryTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                        if (secondaryTitle != null) {
                                            id = R.id.subtitle;
                                            AppCompatTextView subtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                            if (subtitle != null) {
                                                // The title id is read from another package's R
                                                // class rather than the app's R, so the layout's
                                                // title view must carry that id for the lookup to
                                                // find it.
                                                id = com.comscore.R.id.title;
                                                AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                                if (title != null) {
                                                    // The root cast happens only once all required
                                                    // children are found; a root that is not a
                                                    // ConstraintLayout throws ClassCastException here
                                                    // rather than the missing-view exception.
                                                    return new HeroCarouselItemBinding((ConstraintLayout) rootView,
                                                            ctaButton, ctaButtonLayout, customBadge, focusableDummy,
                                                            heroGradientTop, homeHeroTitleImage, image, linearLayout,
                                                            liveBadge, secondaryTitle, subtitle, title);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only through a failed required lookup; getResourceName turns the stored id into
        // its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static HeroCarouselItemBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the item root itself for bind, while parent
        // still supplies layout params; the root is added manually when attachToParent is true,
        // which then requires a non-null parent.
        View root = inflater.inflate(R.layout.component_hero_carousel_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
