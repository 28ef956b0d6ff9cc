package com.veltavo.tve.presentation

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/** An activity with a toolbar that its layout holds. */
abstract class BaseToolbarActivity<T : Toolbar> : AppCompatActivity() {
    private var toolbar: T? = null

    fun attachToolbar(toolbar: T) {
        this.toolbar = toolbar
    }

    fun attachedToolbar(): T? = toolbar
}
