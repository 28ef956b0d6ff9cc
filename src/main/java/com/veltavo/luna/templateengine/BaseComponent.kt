package com.veltavo.luna.templateengine

import android.view.View

/** The view a renderer made for its component, bound to the renderer's data. */
abstract class BaseComponent(val view: View) {
    abstract fun bind(componentRenderer: ComponentRenderer)
}

/** A component whose view takes its model from the renderer's component data. */
abstract class ComponentBinder(view: View) : BaseComponent(view)
