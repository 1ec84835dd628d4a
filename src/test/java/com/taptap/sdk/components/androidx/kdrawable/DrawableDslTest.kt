/*
 * Builds a GradientDrawable through the shapeDrawable DSL and reads back its fill colour,
 * per-corner radii and stroke.
 */
package com.taptap.sdk.components.androidx.kdrawable

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrawableDslTest {
    @Test
    fun shapeDrawableHasTheGivenCornersAndColours() {
        val drawable = shapeDrawable {
            solidColor = Color.RED
            corners {
                radius = 8f
                topLeft = 2f
            }
            stroke {
                width = 3
                color = Color.BLUE
            }
        } as GradientDrawable

        assertEquals(Color.RED, drawable.color!!.defaultColor)
        // cornerRadii holds x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
        // topLeft 2 sets only the first pair, and radius 8 fills the other six values.
        assertArrayEquals(floatArrayOf(2f, 2f, 8f, 8f, 8f, 8f, 8f, 8f), drawable.cornerRadii, 0f)
        assertEquals(3, shadowOf(drawable).strokeWidth)
        assertEquals(Color.BLUE, shadowOf(drawable).strokeColor)
    }
}
