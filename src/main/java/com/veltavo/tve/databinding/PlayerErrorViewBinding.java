/*
 * Holds typed references to the player error layout's texts and buttons. Its constructor is
 * private, so instances come only from inflate, which builds the layout, or from bind, which
 * checks an existing tree. bind looks up seven children in a fixed order and throws
 * NullPointerException naming the first one absent. Callers reach the root only through getRoot,
 * because the root field is private here.
 */
package com.veltavo.tve.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.travelchannel.watcher.R;

/**
 * Binding for player_error_view: the error view's root with its title, message and code, the help
 * texts, and the action and back buttons, all required.
 */
public final class PlayerErrorViewBinding implements ViewBinding {
    /**
     * Private, unlike the child view fields, so outside code gets the root only through getRoot,
     * typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatTextView errorTitle;

    @NonNull
    public final AppCompatTextView errorMessage;

    @NonNull
    public final AppCompatTextView errorCodeText;

    @NonNull
    public final AppCompatTextView txtNeedHelp;

    @NonNull
    public final AppCompatTextView needHelpLinkTxt;

    @NonNull
    public final AppCompatButton btnErrorAction;

    @NonNull
    public final AppCompatButton btnBack;

    /**
     * Private, so a binding cannot be built from arbitrary views. Each instance has gone through
     * the lookups in bind.
     */
    private PlayerErrorViewBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView errorTitle,
                                   @NonNull AppCompatTextView errorMessage, @NonNull AppCompatTextView errorCodeText,
                                   @NonNull AppCompatTextView txtNeedHelp, @NonNull AppCompatTextView needHelpLinkTxt,
                                   @NonNull AppCompatButton btnErrorAction, @NonNull AppCompatButton btnBack) {
        this.rootView = rootView;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
        this.errorCodeText = errorCodeText;
        this.txtNeedHelp = txtNeedHelp;
        this.needHelpLinkTxt = needHelpLinkTxt;
        this.btnErrorAction = btnErrorAction;
        this.btnBack = btnBack;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlayerErrorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The layout is inflated without attaching, so bind runs on the detached root. When
        // attachToParent is true, the root is added to parent afterwards, and parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.player_error_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayerErrorViewBinding bind(@NonNull View rootView) {
        // id is updated before every lookup. After a break it still names the failing child; for
        // example, a missing btnBack yields a message that ends in that view's resource name.
        int id;
        missingId: {
            id = R.id.errorTitle;
            AppCompatTextView errorTitle = ViewBindings.findChildViewById(rootView, id);
            if (errorTitle == null) break missingId;
            id = R.id.errorMessage;
            AppCompatTextView errorMessage = ViewBindings.findChildViewById(rootView, id);
            if (errorMessage == null) break missingId;
            id = R.id.errorCodeText;
            AppCompatTextView errorCodeText = ViewBindings.findChildViewById(rootView, id);
            if (errorCodeText == null) break missingId;
            id = R.id.txtNeedHelp;
            AppCompatTextView txtNeedHelp = ViewBindings.findChildViewById(rootView, id);
            if (txtNeedHelp == null) break missingId;
            id = R.id.needHelpLinkTxt;
            AppCompatTextView needHelpLinkTxt = ViewBindings.findChildViewById(rootView, id);
            if (needHelpLinkTxt == null) break missingId;
            id = R.id.btnErrorAction;
            AppCompatButton btnErrorAction = ViewBindings.findChildViewById(rootView, id);
            if (btnErrorAction == null) break missingId;
            id = R.id.btnBack;
            AppCompatButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) break missingId;
            // The root is cast to LinearLayout only after all seven children are found. A root of
            // any other type throws ClassCastException rather than the missing-view exception.
            return new PlayerErrorViewBinding((LinearLayout) rootView, errorTitle, errorMessage, errorCodeText,
                    txtNeedHelp, needHelpLinkTxt, btnErrorAction, btnBack);
        }
        // id names the first child lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
