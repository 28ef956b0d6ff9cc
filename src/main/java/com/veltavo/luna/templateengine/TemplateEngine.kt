package com.veltavo.luna.templateengine

import android.content.Context
import com.veltavo.luna.data.models.Page

/** The app's templates, tried in order for each component of a page; the first that takes its type renders it. */
class TemplateEngine(private val templates: List<(templateId: String, context: Context) -> ComponentFactory>) {
    fun renderers(page: Page, context: Context): List<ComponentRenderer> =
        page.components.flatMap { component ->
            templates.asSequence()
                .map { it(component.templateId, context) }
                .firstOrNull { component.type in it.componentTypes }
                ?.apply { this.component = component }
                ?.takeIf { it.shouldRender() }
                ?.createRenderers()
                .orEmpty()
        }
}
