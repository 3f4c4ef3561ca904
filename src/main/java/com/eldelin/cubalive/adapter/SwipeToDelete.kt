/*
 * Provides an ItemTouchHelper callback for left swipes only; onMove returns false, so dragging
 * never reorders rows. While a row slides left, it paints a coloured strip in the uncovered area
 * on the right and draws a text label, an icon, or both, inside that strip. Subclasses supply
 * onSwiped to act on the swipe. Configure it with setText or setIcon and the two margins before
 * use. setText and setIcon both overwrite intrinsicWidth and intrinsicHeight, so whichever was
 * called last sets the content box used for drawing.
 */
package com.eldelin.cubalive.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.eldelin.cubalive.utils.dpToPx

import kotlin.math.abs

abstract class SwipeToDelete(private val backgroundColor: Int) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val background = ColorDrawable()
    private var deleteIcon: Drawable? = null
    private var staticLayout: StaticLayout? = null
    private var verticalMargin = 0
    private var horizontalMargin = 0
    /**
     * deleteIcon is still null when these initialise, so both start at 0 until setText or setIcon
     * is called.
     */
    private var intrinsicWidth = deleteIcon?.intrinsicWidth ?: 0
    private var intrinsicHeight = deleteIcon?.intrinsicHeight ?: 0
    /**
     * The CLEAR mode erases pixels instead of painting them.
     */
    private val clearPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        Log.d("Swipe", dX.toString())
        viewHolder.itemView.apply {
            val itemHeight = bottom - top

            // When the row has settled at rest with no active touch, the strip is skipped and only
            // the default row drawing runs.
            if (dX == 0f && !isCurrentlyActive) {
                clearCanvas(
                    c,
                    right + dX,
                    top.toFloat(),
                    right.toFloat(),
                    bottom.toFloat()
                )
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
                return
            }

            // A left swipe gives a negative dX, so the strip spans from right + dX to right. For
            // example, right 1080 with dX -200 gives a strip from 880 to 1080.
            this@SwipeToDelete.background.color = backgroundColor
            this@SwipeToDelete.background.setBounds(
                right + dX.toInt(),
                top,
                right,
                bottom
            )
            this@SwipeToDelete.background.draw(c)

            // The content is centred vertically but never placed closer to the top than
            // verticalMargin. For example, a 100 px row with 40 px content gives offset 30; a
            // margin of 40 raises it to 40.
            var contentOffset = itemHeight / 2 - intrinsicHeight / 2
            contentOffset =
                if (contentOffset < verticalMargin) verticalMargin else contentOffset

            val iconTop = top + contentOffset
            // While the strip is still narrower than the margin plus the content, the content is
            // pinned to the strip's left edge so it slides in with the row. For example, with
            // right 1080, margin 16 and width 48, iconLeft is 1016; at dX -40, rightC is 1040, so
            // iconLeft becomes 1040 and iconRight becomes 1088, which keeps the width at 48.
            var iconLeft = right - horizontalMargin - intrinsicWidth
            val rightC: Int = right + dX.toInt()
            if (rightC >= iconLeft) {
                iconLeft = rightC
            }
            var iconRight = right - horizontalMargin
            val leftC: Int = right + dX.toInt() + intrinsicWidth
            if (leftC >= iconRight) {
                iconRight = leftC
            }
            val iconBottom = iconTop + intrinsicHeight

            if (staticLayout != null) {
                c.save()
                // A StaticLayout draws from the canvas origin, so the canvas is shifted to the
                // content's top-left corner and restored afterwards.
                c.translate(iconLeft.toFloat(), iconTop.toFloat())
                staticLayout!!.draw(c)
                c.restore()
            }

            if (deleteIcon != null) {
                deleteIcon!!.bounds = Rect(iconLeft, iconTop, iconRight, iconBottom)
                deleteIcon!!.draw(c)
            }
        }

        // The default implementation moves the row itself by dX on top of the strip.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    private fun clearCanvas(
        c: Canvas?,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float
    ) {
        c?.drawRect(left, top, right, bottom, clearPaint)
    }

    /**
     * Builds the label: width is the widest line's bounds plus 2 dp, and height adds ascent plus
     * descent once for each line split on "\n". From API 23 the lines are centred within that
     * width; older versions use normal alignment.
     */
    fun setText(
        text: String,
        size: Float,
        textColor: Int,
        font: Typeface,
    ) {
        val textPaint = TextPaint().apply {
            color = textColor
            textSize = size
            isAntiAlias = true
            typeface = font
        }

        val textArray = text.split("\n")
        var textWidth = 0
        var textHeight = 0
        for (line in textArray) {
            val boundsText = Rect()
            textPaint.getTextBounds(line, 0, line.length, boundsText)

            textWidth = textWidth.coerceAtLeast(boundsText.width())

            val fontMetrics = textPaint.fontMetrics
            textHeight += (abs(fontMetrics.descent) + abs(fontMetrics.ascent)).toInt()
        }

        intrinsicHeight = textHeight
        intrinsicWidth = textWidth + dpToPx(2)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            staticLayout = StaticLayout.Builder.obtain(
                text,
                0,
                text.length,
                textPaint,
                intrinsicWidth
            )
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build()
        } else {
            staticLayout = StaticLayout(
                text,
                textPaint,
                intrinsicWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
            )
        }
    }

    /**
     * Loads the drawable with the overload available on the running API level and passes it to
     * setIcon(Drawable?).
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setIcon(context: Context, resource: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setIcon(context.getDrawable(resource))
        } else {
            setIcon(context.resources.getDrawable(resource))
        }
    }

    /**
     * Replaces the content box with the drawable's intrinsic size, or with 0 by 0 when the
     * drawable is null.
     */
    fun setIcon(icon: Drawable?) {
        deleteIcon = icon
        intrinsicWidth = deleteIcon?.intrinsicWidth ?: 0
        intrinsicHeight = deleteIcon?.intrinsicHeight ?: 0
    }


    /**
     * Stored as given; onChildDraw uses this value directly in pixel coordinates.
     */
    fun setVerticalMargin(marginDp: Int){
        verticalMargin = marginDp
    }

    fun setHorizontalMargin(marginDp: Int){
        horizontalMargin = marginDp
    }
}
