/*
 * Row holder that caches child views by id in a SparseArray, so findViewById runs once per id, and
 * offers chained setters for text and Glide image loading.
 */
package com.cymezo.idPhotoVerify.adapter

import android.app.Activity
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views: SparseArray<View> = SparseArray()

    fun <T : View> getView(id: Int): T {
        var view: View? = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }

    fun setText(id: Int, text: CharSequence): BaseViewHolder {
        val textView = getView<TextView>(id)
        textView.text = text
        return this
    }

    fun setImageUrl(id: Int, url: String): BaseViewHolder {
        val imageView = getView<ImageView>(id)
        // Assumes the view's context is an Activity. Loading is skipped once that Activity is
        // destroyed, since Glide rejects loads for a destroyed Activity.
        if (!(imageView.context!! as Activity).isDestroyed) {
            Glide.with(imageView.context).load(url).into(imageView)
        }
        return this
    }
}
