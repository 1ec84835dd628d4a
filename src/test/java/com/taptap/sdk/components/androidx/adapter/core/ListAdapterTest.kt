/*
 * Checks that ListAdapter, fed through calculateDiff with LayoutViewModel rows, binds each row
 * from the model stored in the item view's tag. It also checks that exposure fires once per model
 * even when an equal list is diffed in again.
 */
package com.taptap.sdk.components.androidx.adapter.core

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.adapter.diff.calculateDiff
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListAdapterTest {
    /**
     * Rows are data classes, so two Rows with the same uniqueId and label are equal.
     */
    data class Row(override var uniqueId: String, val label: String) : SameModel

    /**
     * A new LayoutViewModel is built on every call. The TextView is looked up once when the holder
     * is created. The label is read at bind time from the model in the adapter_item tag.
     */
    private fun row(model: Row, exposed: MutableList<String>) =
        LayoutViewModel<Row>(android.R.layout.simple_list_item_1).apply {
            setModel(model)
            onCreateViewHolder {
                val text = itemView.findViewById<TextView>(android.R.id.text1)
                onBindViewHolder {
                    // As the profile binders do: the row is read from the tag at bind time.
                    val bound = (itemView.getTag(R.id.adapter_item) as ViewModel<*, *>).model as Row
                    text.text = bound.label
                }
            }
            // Records which model was exposed. The exposed list is shared by both lists of rows.
            onExposure { exposed += model.uniqueId }
        }

    @Test
    fun rowsShowWithTheirModelInTheTag() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recyclerView = RecyclerView(activity)
        activity.setContentView(recyclerView)
        val adapter = ListAdapter()
        adapter.into(recyclerView)
        val exposed = mutableListOf<String>()
        val models = listOf(Row("a", "first"), Row("b", "second"))

        // The first idle lets the adapter lay out and bind the two rows.
        adapter.calculateDiff(models.map { row(it, exposed) })
        shadowOf(Looper.getMainLooper()).idle()
        // The same rows again: nothing is rebound and nothing is exposed twice.
        adapter.calculateDiff(models.map { row(it, exposed) })
        shadowOf(Looper.getMainLooper()).idle()

        // The second diff must not add rows: there are still exactly two children.
        assertEquals(2, recyclerView.childCount)
        models.forEachIndexed { i, model ->
            val item = recyclerView.getChildAt(i)
            assertEquals(model, (item.getTag(R.id.adapter_item) as ViewModel<*, *>).model)
            // Each item view also carries its adapter under the adapter tag.
            assertEquals(adapter, item.getTag(R.id.adapter))
            assertEquals(model.label, (item as TextView).text.toString())
        }
        // Each uniqueId was exposed only once, so the second diff does not expose again.
        assertEquals(listOf("a", "b"), exposed)
    }
}
