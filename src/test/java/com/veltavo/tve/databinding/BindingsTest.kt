/*
 * Checks that generated view-binding classes inflate their layouts under the app theme and hand
 * back the inflated views. It also checks that binding a layout that lacks a required view fails
 * with a NullPointerException naming that view's full resource ID. Each test gets an inflater
 * built once from a themed context, and Koin is stopped after every test.
 */
package com.veltavo.tve.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.koin.core.context.stopKoin

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    // The screens' theme: the hero carousel's tab indicator needs an AppCompat one.
    private val context: Context =
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.travelchannel.watcher.R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun `layouts inflate and bind their views`() {
        val parent = FrameLayout(context)
        // With attachToParent set to true, the root is added to parent, which the next assertion
        // checks as parent's first child.
        val header = ModalPageHeaderBinding.inflate(inflater, parent, true)
        assertSame(header.root, parent.getChildAt(0))
        assertSame(header.closeButton, header.root.findViewById(com.travelchannel.watcher.R.id.closeButton))

        val hub = NetworkHubHeroContainerBinding.inflate(inflater, null, false)
        // For this layout the root view is itself the bound view, so root and the named field are
        // the same object; footer's textView below is the same case.
        assertSame(hub.root, hub.layout)
        NetworkFilterBinding.inflate(inflater, null, false)
        NetworkCircleWidgetBinding.inflate(inflater, null, false)
        LinkDeviceWidgetBinding.inflate(inflater, null, false)
        val footer = LinkFooterWidgetBinding.inflate(inflater, null, false)
        assertSame(footer.root, footer.textView)
        ComponentLinksBinding.inflate(inflater, null, false)
        HeroCarouselBinding.inflate(inflater, null, false)
        PosterPrimaryListBinding.inflate(inflater, null, false)
    }

    @Test
    fun `a missing view is named in the error`() {
        val root = inflater.inflate(com.travelchannel.watcher.R.layout.link_device_widget, null)
        // The link_device_widget layout is bound with a different binding class, so its lookup of
        // link_tv fails. runCatching turns the throw into a value the assertions can inspect.
        val error = runCatching { LinkTvPromptBinding.bind(root) }.exceptionOrNull()
        assertTrue(error is NullPointerException)
        assertEquals(
            "Missing required view with ID: com.travelchannel.watcher:id/link_tv",
            error!!.message,
        )
    }
}
