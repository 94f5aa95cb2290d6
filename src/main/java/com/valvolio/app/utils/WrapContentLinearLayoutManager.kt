package com.valvolio.app.utils

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log

/**
 * A LinearLayoutManager that logs, instead of crashing on, the "Inconsistency detected" error
 * RecyclerView throws when a list changes faster than its adapter notifications.
 */
class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("WrapContentLLM", "onLayoutChildren", e)
        }
    }
}
