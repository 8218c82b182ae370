/*
 * Lists two-color swatches as a single choice. Each row's CircleButton gets its inner colors from
 * the bean and an outer ring that marks whether it is the selected row. clickPosition holds the
 * selection. setCurrent sets it from outside and a tap sets it from inside. Both call
 * notifyDataSetChanged, so every visible row rebinds and the rings are redrawn.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.view.CircleButton
import java.util.Arrays

class BackColorAdapterDetail(
    private val context: Context,
    private val backdrops: List<SpecColorBean>
) : RecyclerView.Adapter<BackColorAdapterDetail.ColorViewHolder>() {

    private val inflater: LayoutInflater
    private val colors = IntArray(2)
    private var listener: ItemClickListener? = null
    private var holder: CircleButton? = null
    private var clickPosition: Int = 0

    init {
        inflater = LayoutInflater.from(context)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    /**
     * clickPosition starts at 0, so the first row shows as selected until this is called. A full
     * rebind is needed because the previously selected row must lose its ring too.
     */
    fun setCurrent(position: Int) {
        clickPosition = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return backdrops.size
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.button!!.setInSrc(0)

        //俩色数组

        val c = Integer.toHexString(backdrops[position].start_color!!)
        val strHex = StringBuilder("#")
        if (c.length < 6) {
            for (i in 0 until 6 - c.length) {
                strHex.append("0")
            }
        }
        strHex.append(c)

        val enc_c = Integer.toHexString(backdrops[position].enc_color!!)
        val enc_strHex = StringBuilder("#")
        if (enc_c.length < 6) {
            for (i in 0 until 6 - enc_c.length) {
                enc_strHex.append("0")
            }
        }
        enc_strHex.append(enc_c)

        colors[0] = Color.parseColor(strHex.trim { it <= ' ' }.toString())
        colors[1] = Color.parseColor(enc_strHex.trim { it <= ' ' }.toString())


        // Copied so the button does not share the colors array that the next bind refills.
        holder.button!!.setInCircleColor(Arrays.copyOf(colors, colors.size))

        // colorPrimary rings the selected row, and every other row gets line_color.
        if (clickPosition == position) {

            holder.button!!.setOutCircleColor(context.resources.getColor(R.color.colorPrimary))
        } else {

            holder.button!!.setOutCircleColor(context.resources.getColor(R.color.line_color))
        }


        // position is captured at bind time. The listener runs before clickPosition changes, so
        // the old row is still selected during the callback. With no listener set, a tap changes
        // nothing.
        holder.button!!.setOnClickListener {
            if (listener != null) {
                listener!!.click(position, holder.button!!)
                clickPosition = position
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val mView =
            inflater.inflate(R.layout.activity_picture_edit_back_color_item, parent, false)
        return ColorViewHolder(mView)
    }

    interface ItemClickListener {
        fun click(position: Int, button: CircleButton)
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: LinearLayout?
        var button: CircleButton?


        init {

            container = itemView.findViewById(R.id.PEB_item_ll_main)
            button = itemView.findViewById(R.id.PEB_item_ib_backColor)
        }
    }

}
