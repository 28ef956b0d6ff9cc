/*
 * A Toolbar that passes every title set on it to one registered listener, as a string that is
 * empty for a null title. Only one listener is held: setting another replaces the first, and no
 * listener is called until one is set.
 */
package com.veltavo.tve.presentation.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import com.veltavo.tve.presentation.interfaces.TitleChangeListener

/** The main screen's toolbar (R.id.topBar); a view can follow the titles it shows. */
class MainActivityToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Toolbar(context, attrs) {
    private var titleChangeListener: TitleChangeListener? = null

    fun setTargetPageClickListener(listener: TitleChangeListener) {
        titleChangeListener = listener
    }

    /**
     * super runs first, so the toolbar already shows the new title when the listener hears of it.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        titleChangeListener?.onTitleChanged(title?.toString().orEmpty())
    }
}
