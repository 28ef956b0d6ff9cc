/*
 * Exercises the search bar molecule through the real search page, and tests AtomEditText's
 * rebinding on its own. The first test opens search from the side nav's third entry and finds the
 * edit text and results grid in the page's only row. It types queries and checks the grid's texts,
 * whose first entry is always the Results heading, and where focus goes after D-pad down or an
 * editor action. The second test binds one AtomEditText to two models in turn and checks that
 * typing reaches only the later model's subject.
 */
package com.veltavo.tve.ui.components.views.molecule

import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import com.travelchannel.watcher.R
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.tve.Host
import com.veltavo.tve.ui.components.models.EditTextModel
import com.veltavo.tve.ui.components.views.atom.AtomEditText
import com.veltavo.tve.ui.components.views.contentgrid.ContentGridView
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class MoleculeSearchBarTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    private fun ContentGridView.texts() =
        (this as ViewGroup).descendants.filterIsInstance<TextView>().map { it.text.toString() }.toList()

    @Test
    fun `the search page's bar searches what is typed, and a submit or D-pad down leads to the results`() {
        val main = Host.launchMain(server)
        // Clicking the third side-nav entry is expected to switch to the /search route awaited
        // below.
        main.findViewById<ViewGroup>(R.id.sideNavContainer).getChildAt(2).performClick()
        val page = main.supportFragmentManager.findFragmentById(R.id.contentContainer)!!
            .childFragmentManager.fragments.single() as LunaPageLoaderBaseFragment
        // Waits for the /search route with exactly one row.
        Host.runUntil { page.route == "/search" && (page.view as RecyclerView).childCount == 1 }
        val row = (page.view as RecyclerView).getChildAt(0) as ViewGroup
        val editText = row.findViewById<AtomEditText>(R.id.editTextAtom)
        val results = row.descendants.filterIsInstance<ContentGridView>().single()
        assertEquals(main.getString(R.string.search_hint), editText.hint)

        editText.setText("paris")
        // Typing alone starts the search. Three texts means the heading plus two matches.
        Host.runUntil { results.texts().size == 3 }
        assertEquals(listOf("Results", "Paris Eats", "Paris by Night"), results.texts())

        editText.requestFocus()
        // D-pad down from the edit text moves focus into the results.
        editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(results.hasFocus())

        editText.requestFocus()
        editText.setText("island")
        // IME_ACTION_NEXT moves focus to the results at once, before the new results arrive.
        editText.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertTrue(results.hasFocus())
        Host.runUntil { results.texts() == listOf("Results", "Island Hopping") }

        // A blank search finds nothing.
        editText.setText("  ")
        Host.runUntil { results.texts() == listOf("Results") }
    }

    @Test
    fun `an edit text bound again tells only its new model what is typed`() {
        val editText = AtomEditText(RuntimeEnvironment.getApplication())
        val before = PublishSubject.create<String>()
        val after = PublishSubject.create<String>()
        val typedBefore = before.test()
        val typedAfter = after.test()
        editText.bindData(EditTextModel(textSubject = before))
        // Binding again must drop the first model's subject, so only the second receives text.
        editText.bindData(EditTextModel(textSubject = after))

        editText.setText("paris")
        typedBefore.assertNoValues()
        typedAfter.assertValues("paris")
    }
}
