package com.veltavo.tve.ui.components.utils

object ArticleHtmlHelpers {
    /** Makes a settings article's body into a page that the web view shows on the TV's dark screen. */
    object ArticleHtmlProcessor {
        /** Tags the body with its alias, so that the page's style can tell help, about and the rest apart. */
        fun formatForAlias(body: String, alias: String): String = "<div class=\"$alias\">$body</div>"

        fun wrapInHtml(body: String): String =
            "<html><head><meta charset=\"utf-8\"><style>body{color:#FFFFFF;background:transparent}</style></head>" +
                "<body>$body</body></html>"
    }
}
