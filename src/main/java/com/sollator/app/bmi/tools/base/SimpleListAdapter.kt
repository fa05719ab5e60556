/*
 * Base RecyclerView adapter for lists with a single row layout: subclasses name the layout through
 * getLayoutId and bind rows in onBindViewHolder, while this class inflates each row into a plain
 * ItemViewHolder and takes the count from dataList.
 */
package com.sollator.app.bmi.tools.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleListAdapter<T>(
    protected val context: Context, protected val dataList: List<T>,
) : RecyclerView.Adapter<SimpleListAdapter.ItemViewHolder>() {

    fun getColor(id: Int) = ContextCompat.getColor(context, id)

    fun getItem(position: Int): T {
        return dataList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies its layout params.
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)
        return ItemViewHolder(view)
    }

    abstract fun getLayoutId(): Int

    override fun getItemCount() = dataList.size

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
