/*
 * Stand-in for androidx.viewbinding.ViewBinding (the Android Gradle plugin's view binding
 * library), which the registry here does not serve. Only the member the bindings use.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
