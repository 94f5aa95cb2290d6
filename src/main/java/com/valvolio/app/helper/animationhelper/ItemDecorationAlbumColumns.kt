package com.valvolio.app.helper.animationhelper

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of spacingPx between the cells of a grid of the given column count (no outer gap);
 * rows after the first get the gap above them.
 */
class ItemDecorationAlbumColumns(private val spacingPx: Int, private val columns: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % columns
        outRect.left = column * spacingPx / columns
        outRect.right = spacingPx - (column + 1) * spacingPx / columns
        if (position >= columns) outRect.top = spacingPx
    }
}
