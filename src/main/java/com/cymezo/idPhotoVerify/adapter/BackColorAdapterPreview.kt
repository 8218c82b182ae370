/*
 * Binds each SpecColorBean in the given list to an inflated preview_back_color_item row, turning
 * its start_color and enc_color integers into hex colour strings and passing the parsed pair to
 * the row's CircleButton. The RecyclerView calls onCreateViewHolder to inflate a row and look up
 * its views once, then calls onBindViewHolder for each position to repaint that row's button. Rows
 * are recycled, so each bind sets the button's colours again from the list entry at that position.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.view.CircleButton

class BackColorAdapterPreview(context: Context, private val backdrops: MutableList<SpecColorBean>) : RecyclerView.Adapter<BackColorAdapterPreview.ColorViewHolder>() {

    private var listener: ItemClickListener? = null
    private val inflater: LayoutInflater//对象声明
    private var clickPosition = 0
    private var holder: CircleButton? = null
    /**
     * Two-slot buffer for the start and end colours, overwritten on every bind before being spread
     * into setInCircleColor.
     */
    private val colors = IntArray(2)

    init {
        //在构造函数中将Context传进来，用LayoutInflater.from得到一个LayoutInflater对象， 后面将用到。
        this.inflater = LayoutInflater.from(context)
    }

    interface ItemClickListener {
        fun onItemClick(position: Int, button: CircleButton)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun setCurrent(position: Int) {
        clickPosition = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return backdrops.size//返回数量
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {

        holder.colorButton!!.setInSrc(0)
        // A null start_color throws here because of !!. toHexString drops leading zeros, so the
        // loop pads to six digits: 255 gives "ff", four zeros are added, and st becomes "#0000ff".
        var st = Integer.toHexString(backdrops[position].start_color!!)
        val sb2 = StringBuilder()
        if (st.length < 6) {
            for (i in 0 until 6 - st.length) {
                sb2.append("0")
            }
        }
        st = "#" + sb2 + st
        // The end colour is padded the same way. Values that already have eight hex digits, such
        // as negative ints, get no padding, and parseColor reads them as #AARRGGBB.
        var end = Integer.toHexString(backdrops[position].enc_color!!)
        val sb3 = StringBuilder()
        if (end.length < 6) {
            for (i in 0 until 6 - end.length) {
                sb3.append("0")
            }
        }
        end = "#" + sb3 + end

        // parseColor accepts only six or eight hex digits after the #, so a value that comes out
        // at seven digits throws IllegalArgumentException.
        colors[0] = Color.parseColor(st.trim())
        colors[1] = Color.parseColor(end.trim())
        holder.colorButton!!.setInCircleColor(*colors)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {

        val view = inflater.inflate(R.layout.preview_back_color_item, parent, false)//创建视图
        val holder = ColorViewHolder(view)//创建ViewHolder
        return holder
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: RelativeLayout? = null
        var colorButton: CircleButton? = null
        var circleLayout: RelativeLayout? = null
        var checkImage: ImageView? = null

        init {
            mainLayout = itemView.findViewById(R.id.PEB_item_ll_main)
            colorButton = itemView.findViewById<CircleButton>(R.id.PEB_item_ib_backColor)
            circleLayout = itemView.findViewById(R.id.rl_circle)
            checkImage = itemView.findViewById(R.id.iv_circle)
        }

    }
}
