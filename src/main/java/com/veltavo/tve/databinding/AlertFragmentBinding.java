/*
 * Holds the alert layout's views, found once by id. inflate builds the layout detached, adds it to
 * the parent when asked, and hands it to bind. bind looks up each of six required children in a
 * fixed order and throws, naming the first one missing. getRoot returns the layout's root.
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
 * Binding for fragment_alert: a LinearLayout root with the title, message, error code, help and
 * link texts and the back button, all required.
 */
public final class AlertFragmentBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final AppCompatTextView title;

    @NonNull
    public final AppCompatTextView msg;

    @NonNull
    public final AppCompatTextView code;

    @NonNull
    public final AppCompatTextView help;

    @NonNull
    public final AppCompatTextView linkMsg;

    @NonNull
    public final AppCompatButton backBtn;

    public AlertFragmentBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView title,
                                @NonNull AppCompatTextView msg, @NonNull AppCompatTextView code,
                                @NonNull AppCompatTextView help, @NonNull AppCompatTextView linkMsg,
                                @NonNull AppCompatButton backBtn) {
        this.rootView = rootView;
        this.title = title;
        this.msg = msg;
        this.code = code;
        this.help = help;
        this.linkMsg = linkMsg;
        this.backBtn = backBtn;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static AlertFragmentBinding bind(@NonNull View rootView) {
        // Set before each lookup, so that when one fails it still holds the id that failed, for
        // the message.
        int id;
        // Breaking out of this labelled block skips the return and reaches the throw.
        missingId: {
            id = R.id.title;
            // Searches the views below the root, not the root itself.
            AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) break missingId;
            id = R.id.msg;
            AppCompatTextView msg = ViewBindings.findChildViewById(rootView, id);
            if (msg == null) break missingId;
            id = R.id.code;
            AppCompatTextView code = ViewBindings.findChildViewById(rootView, id);
            if (code == null) break missingId;
            id = R.id.help;
            AppCompatTextView help = ViewBindings.findChildViewById(rootView, id);
            if (help == null) break missingId;
            id = R.id.linkMsg;
            AppCompatTextView linkMsg = ViewBindings.findChildViewById(rootView, id);
            if (linkMsg == null) break missingId;
            id = R.id.backBtn;
            AppCompatButton backBtn = ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) break missingId;
            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // a ClassCastException here.
            return new AlertFragmentBinding((LinearLayout) rootView, title, msg, code, help, linkMsg,
                    backBtn);
        }
        // id names the first child lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static AlertFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so that bind receives this layout's root and not the parent;
        // the layout is added by hand just after.
        View root = inflater.inflate(R.layout.fragment_alert, parent, false);
        // With attachToParent true, parent must not be null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
