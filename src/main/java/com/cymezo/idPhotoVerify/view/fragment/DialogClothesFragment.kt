/*
 * Shows one category of clothes as a list on the edit preview screen and keeps the tapped entry
 * marked as selected. A tap on an unselected item is reported to the ProductViewModel shared with
 * the host activity. The fragment then rewrites the selected flags on the shared item list and
 * redraws it. The host can call dataChanged to redraw after changing the data itself.
 */
package com.cymezo.idPhotoVerify.view.fragment

import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.ClothesAdapter
import com.cymezo.idPhotoVerify.adapter.OnItemClickListener
import com.cymezo.idPhotoVerify.model.ClothesBean
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.activity.EditPreviewActivity
import com.cymezo.idPhotoVerify.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.model_item_list.*

/**
 * 正装页面
 */
class DialogClothesFragment(private val mData: ClothesBean.DataBean, val mContext: Context, private val flag: Int) : BaseFragment() {

    private val mModel: ProductViewModel by lazy {
        // Casting mContext scopes the model to the EditPreviewActivity, so this works only when
        // that activity is the context passed in.
        ViewModelProviders.of(mContext as EditPreviewActivity, ViewModelFactories.mainViewModelFactory())
                .get(ProductViewModel::class.java)
    }

    fun dataChanged() {
        // vp_list is null until initUI has run on an inflated view, so refresh requests before
        // then are ignored.
        if (vp_list == null) return
        vp_list.adapter!!.notifyDataSetChanged()
    }

    override fun initUI(view: View) {
        val mAdapter = ClothesAdapter(mContext, R.layout.item_edit_clothes, mData.value, flag)
        vp_list.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener<ClothesBean.DataBean.ValueBean> {
            override fun onItemClick(view: View, position: Int, item: ClothesBean.DataBean.ValueBean) {
                // Tapping the item that is already selected does nothing, so the model is not
                // notified again.
                if (item.selected) return
                mModel.clothesClick(item)
                // Selects every item whose clothes_key matches the tapped one and clears the rest;
                // with keys a, b, c and b tapped, the flags become false, true, false.
                mData.value.forEach { it.selected = it.clothes_key == item.clothes_key }
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun getViewId(): Int {
        return R.layout.model_item_list
    }

    override fun initEvent() {
    }
}
