package com.veltavo.tve.ui.components.views.molecule

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/** A view made of atoms: it shows its layout, and binds its data into the atoms. */
abstract class BaseMoleculeView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        @Suppress("LeakingThis")
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
    }

    abstract fun bindData(data: T)

    @LayoutRes
    abstract fun getLayoutId(): Int
}
