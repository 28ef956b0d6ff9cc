/*
 * Binds the network hub hero container: inflate builds network_hub_hero_container and passes its
 * root to bind, which casts the root and then looks up six required children by id in a fixed
 * order. Those children are a gradient view, banner and logo images, a title text, and a provider
 * logo and name. The first missing child ends bind with a NullPointerException naming its id. The
 * root is stored twice, as rootView and as layout, so both fields point at the same
 * ConstraintLayout.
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
import com.veltavo.tve.ui.components.views.atom.AtomText;

public final class NetworkHubHeroContainerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Not a child: bind fills this with the root itself, so it is the same object as rootView.
     */
    @NonNull
    public final ConstraintLayout layout;

    @NonNull
    public final View heroGradientTop;

    @NonNull
    public final AppCompatImageView networkHubBannerImage;

    @NonNull
    public final AppCompatImageView networkHubLogoImage;

    @NonNull
    public final AppCompatTextView networkHubTitleText;

    @NonNull
    public final AppCompatImageView modalProviderLogo;

    @NonNull
    public final AtomText modalProviderName;

    public NetworkHubHeroContainerBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull ConstraintLayout layout,
                                          @NonNull View heroGradientTop,
                                          @NonNull AppCompatImageView networkHubBannerImage,
                                          @NonNull AppCompatImageView networkHubLogoImage,
                                          @NonNull AppCompatTextView networkHubTitleText,
                                          @NonNull AppCompatImageView modalProviderLogo,
                                          @NonNull AtomText modalProviderName) {
        this.rootView = rootView;
        this.layout = layout;
        this.heroGradientTop = heroGradientTop;
        this.networkHubBannerImage = networkHubBannerImage;
        this.networkHubLogoImage = networkHubLogoImage;
        this.networkHubTitleText = networkHubTitleText;
        this.modalProviderLogo = modalProviderLogo;
        this.modalProviderName = modalProviderName;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static NetworkHubHeroContainerBinding bind(@NonNull View rootView) {
        // Tracks the id of the latest lookup so the final throw names the child that was missing.
        int id;
        // Unlike the child lookups this cast runs first, so a root that is not a ConstraintLayout
        // throws ClassCastException even if children are also missing.
        ConstraintLayout layout = (ConstraintLayout) rootView;
        id = R.id.heroGradientTop;
        View heroGradientTop = ViewBindings.findChildViewById(rootView, id);
        if (heroGradientTop != null) {
            id = R.id.networkHubBannerImage;
            AppCompatImageView networkHubBannerImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (networkHubBannerImage != null) {
                id = R.id.networkHubLogoImage;
                AppCompatImageView networkHubLogoImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                if (networkHubLogoImage != null) {
                    id = R.id.networkHubTitleText;
                    AppCompatTextView networkHubTitleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                    if (networkHubTitleText != null) {
                        id = R.id.modalProviderLogo;
                        AppCompatImageView modalProviderLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                        if (modalProviderLogo != null) {
                            id = R.id.modalProviderName;
                            // The view with modalProviderName must be an AtomText, or this cast
                            // throws ClassCastException.
                            AtomText modalProviderName = (AtomText) ViewBindings.findChildViewById(rootView, id);
                            if (modalProviderName != null) {
                                // rootView is cast a second time here; it succeeds because the
                                // cast into layout above already proved the type.
                                return new NetworkHubHeroContainerBinding((ConstraintLayout) rootView, layout,
                                        heroGradientTop, networkHubBannerImage, networkHubLogoImage,
                                        networkHubTitleText, modalProviderLogo, modalProviderName);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the id left by the failed lookup into its full resource name; for
        // example a layout without modalProviderLogo gives a message ending in that id's name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static NetworkHubHeroContainerBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // Inflated unattached so bind receives the container root, not the parent; the root is
        // attached only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.network_hub_hero_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
