/*
 * Shows one selectable extra price option: its name, its fee as a two-decimal price, and a
 * struck-through original price shared by all rows from AppConfig. A selected item gets
 * secondary_color for its title and price plus a checked background, and an unselected one gets
 * textColor and the plain background.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.ItemExtraBean
import java.util.Locale

class ExtraPriceAdapter(context: Context, layoutId: Int, data: List<ItemExtraBean>) : BaseRecyclerAdapter<ItemExtraBean>(context, layoutId, data) {
    /**
     * Kept for the drawable lookup when the row background is set.
     */
    private val context: Context = context

    override fun convert(holder: BaseViewHolder, position: Int, item: ItemExtraBean) {
        val tvTitle: TextView = holder.getView(R.id.tv_extra_specs)
        val tvPrice: TextView = holder.getView(R.id.tv_ps_price)

        tvTitle.text = item.name
        tvTitle.setTextColor(tvTitle.context.resources.getColor(if (item.selected) R.color.secondary_color else R.color.textColor))
        // Fee in hundredths: 2500 gives ￥25.00.
        tvPrice.text = String.format(
            Locale.CHINA,
            "￥%s.%02d",
            (item.fee / 100).toString(),
            (item.fee % 100)
        )
        // Same choice as the title with the condition inverted, so title and price always share a
        // colour.
        tvPrice.setTextColor(tvPrice.context.resources.getColor(if (!item.selected) R.color.textColor else R.color.secondary_color))

        val tvOPrice = holder.getView<TextView>(R.id.tv_pso_price)

        tvOPrice.text = String.format(
                Locale.CHINA,
                "￥%s.%02d",
                (AppConfig.instance.extraOriginalPrice / 100).toString(),
                (AppConfig.instance.extraOriginalPrice % 100))
        // Overwrites all paint flags with strike-through only, which is why anti-aliasing is
        // re-enabled right after.
        tvOPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tvOPrice.paint.isAntiAlias = true


        val llPricePs: LinearLayout = holder.getView(R.id.ll_pricePs)
        // The background is reset on every bind, so a recycled row does not keep a checked look.
        llPricePs.background = context.resources.getDrawable(if (item.selected) R.drawable.detail_dialog_checked_bg else R.drawable.detail_dialog_bg)

    }
}
