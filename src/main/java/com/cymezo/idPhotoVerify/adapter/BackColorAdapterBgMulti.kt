/*
 * Shows each SpecColorBean as a CircleButton whose inner circle gets the bean's start and end
 * colors. onCreateViewHolder inflates the row and ColorViewHolder finds the button once.
 * onBindViewHolder turns both int colors into hex strings, parses them, and passes the pair to the
 * button, refilling the shared two-slot colors array on every bind.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.view.CircleButton
import java.util.Arrays

class BackColorAdapterBgMulti(
    private val context: Context,
    private val backdrops: List<SpecColorBean>
) : RecyclerView.Adapter<BackColorAdapterBgMulti.ColorViewHolder>() {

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

        // Index 0 holds the start color and index 1 the end color. parseColor throws
        // IllegalArgumentException on a string it rejects.
        colors[0] = Color.parseColor(strHex.trim { it <= ' ' }.toString())
        colors[1] = Color.parseColor(enc_strHex.trim { it <= ' ' }.toString())


        // A copy is passed so the button does not hold the shared colors array that the next bind
        // refills.
        holder.button!!.setInCircleColor(Arrays.copyOf(colors, colors.size))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val mView = inflater.inflate(R.layout.background_back_color_item_bg, parent, false)
        return ColorViewHolder(mView)
    }

    interface ItemClickListener {
        fun click(position: Int, button: CircleButton)
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var button: CircleButton?


        init {

            button = itemView.findViewById(R.id.PEB_item_ib_backColor)
        }
    }

}
