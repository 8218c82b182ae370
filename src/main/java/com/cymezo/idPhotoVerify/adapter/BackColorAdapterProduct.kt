/*
 * Shows a selectable row of background colours. Each SpecColorBean becomes an inflated
 * background_back_color_item whose CircleButton is painted with the bean's start_color and
 * enc_color, parsed from zero-padded hex strings. clickPosition holds the selected index and
 * starts at 0. setCurrent or a tap changes it and calls notifyDataSetChanged, so every visible row
 * is rebound. During binding, the selected row shows the check image and the circle_checked
 * background, while the others hide the check and use circle_normal. Taps are reported through the
 * ItemClickListener given to setListener.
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

class BackColorAdapterProduct(
    private val context: Context,
    private val backdrops: List<SpecColorBean>
) :
    RecyclerView.Adapter<BackColorAdapterProduct.ColorViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: ItemClickListener? = null
    private var clickPosition = 0
    private var holder: CircleButton? = null
    /**
     * Two-slot buffer for the start and end colours, refilled on every bind.
     */
    private val colors = IntArray(2)

    override fun getItemCount(): Int {
        return backdrops.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {

        val view =
            inflater.inflate(R.layout.background_back_color_item, parent, false)
        return ColorViewHolder(view)
    }

    interface ItemClickListener {
        fun click(position: Int, button: CircleButton)
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun setCurrent(position: Int) {
        this.clickPosition = position
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {

        holder.colorButton!!.setInSrc(0)

        // toHexString omits leading zeros, so this pads to six digits: 4096 gives "1000", two
        // zeros are added, and st becomes "#001000". A null start_color throws through !!.
        var st = Integer.toHexString(backdrops[position].start_color!!)
        val sb2 = StringBuilder()
        if (st.length < 6) {
            for (i in 0 until 6 - st.length) {
                sb2.append("0")
            }
        }
        st = "#$sb2$st"
        var end = Integer.toHexString(backdrops[position].enc_color!!)
        val sb3 = StringBuilder()
        if (end.length < 6) {
            for (i in 0 until 6 - end.length) {
                sb3.append("0")
            }
        }
        end = "#$sb3$end"

        // Strings that end up seven digits long make parseColor throw.
        colors[0] = Color.parseColor(st.trim())
        colors[1] = Color.parseColor(end.trim())

        holder.colorButton!!.setInCircleColor(*colors)

        // Only the row matching clickPosition is drawn as selected. Because rows are recycled, the
        // else branch must reset both the check image and the background.
        if (clickPosition == position) {
            holder.checkImage!!.visibility = View.VISIBLE
            // The white check icon is chosen only when enc_color equals 0xffffff exactly. The null
            // test guards the !! that follows.
            if (backdrops[position].enc_color != null && (backdrops[position].enc_color!! == 0xffffff)) {
                holder.checkImage!!.setImageResource(R.mipmap.ic_bacground_check_white)
            } else {
                holder.checkImage!!.setImageResource(R.mipmap.ic_bacground_check)
            }

            holder.circleLayout!!.background =
                context.resources.getDrawable(R.drawable.circle_checked)
        } else {
            holder.checkImage!!.visibility = View.INVISIBLE
            holder.circleLayout!!.background =
                context.resources.getDrawable(R.drawable.circle_normal)
        }

        // position is captured at bind time. With no listener set, a tap does nothing and the
        // selection stays where it was. Otherwise the listener runs first, while clickPosition
        // still holds the old index, and then the full refresh moves the check to this row.
        holder.colorButton!!.setOnClickListener {
            if (listener != null) {
                listener!!.click(position, holder.colorButton!!)
                clickPosition = position
                notifyDataSetChanged()
            }
        }

    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: RelativeLayout? = null
        var colorButton: CircleButton? = null
        var circleLayout: RelativeLayout? = null
        var checkImage: ImageView? = null

        init {
            mainLayout = itemView.findViewById(R.id.PEB_item_ll_main)
            colorButton =
                itemView.findViewById<CircleButton>(R.id.PEB_item_ib_backColor)
            circleLayout = itemView.findViewById(R.id.rl_circle)
            checkImage = itemView.findViewById(R.id.iv_circle)
        }

    }
}
