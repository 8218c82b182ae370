/*
 * Fills one row of a list of extra certificate items: the item name with a fixed suffix, its fee
 * shown as a two-decimal price, a struck-through original price shared by every row from
 * AppConfig, and a check icon chosen by the selected flag.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.ItemExtraBean
import java.util.Locale

class ExtraCertificateAdapter(context: Context, layoutId: Int, data: List<ItemExtraBean>) : BaseRecyclerAdapter<ItemExtraBean>(context, layoutId, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: ItemExtraBean) {
        val tvTitle: TextView = holder.getView(R.id.tv_extra_specs);
        val tvPrice: TextView = holder.getView(R.id.tv_ps_price);

        tvTitle.text = String.format("%s证件照", item.name);
        // The fee is kept in hundredths: 1999 gives ￥19.99 and 5 gives ￥0.05, since %02d pads the
        // remainder to two digits.
        tvPrice.text = String.format(Locale.CHINA, "￥%s.%02d",
                (item.fee/100).toString(),
                (item.fee%100));

        val tvOPrice = holder.getView<TextView>(R.id.tv_pso_price)

        tvOPrice.text = String.format(Locale.CHINA, "￥%s.%02d",
                (AppConfig.instance.extraOriginalPrice / 100).toString(),
                (AppConfig.instance.extraOriginalPrice % 100));
        // Assigning flags replaces every existing paint flag with strike-through alone, so
        // anti-aliasing has to be turned back on in the next line.
        tvOPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG;//文字中间加一条横线
        tvOPrice.paint.isAntiAlias = true;//去锯齿

        val ivChose: ImageView = holder.getView(R.id.iv_extra)
        // The icon is set on every bind so a recycled row never keeps the previous item's
        // selection.
        ivChose.setImageResource(if (item.selected) R.mipmap.choiced_icon else R.mipmap.choicenormal_icon)
    }
}
