/*
 * Lists body models on the camera screen from a ResultBean handed over through fragment arguments.
 * newInstance stores the bean as a Serializable, onCreate reads it back and initUI builds the
 * adapter from its value list. Fragments must therefore be created through newInstance. Taps on
 * unselected items go to the CameraViewModel scoped to NewCameraActivity, and the list is then
 * redrawn. The fragment sets no selected flags itself.
 */
package com.cymezo.idPhotoVerify.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.BodyModelsAdapter
import com.cymezo.idPhotoVerify.adapter.OnItemClickListener
import com.cymezo.idPhotoVerify.model.BodyModelsBean
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.activity.NewCameraActivity
import com.cymezo.idPhotoVerify.viewmodel.CameraViewModel
import kotlinx.android.synthetic.main.model_item_list.*

/**
 * Desc 服装列表
 */

class ModelFragment : BaseFragment() {
    private var mData: BodyModelsBean.ResultBean? = null
    private val mModel: CameraViewModel by lazy {
        // The lazy delegate defers this cast until first use, when the fragment is attached; any
        // host other than NewCameraActivity throws.
        ViewModelProviders.of(context as NewCameraActivity, ViewModelFactories.cameraViewModelFactory())
                .get(CameraViewModel::class.java)
    }

    companion object {
        /**
         * The "data" key must match the one read in onCreate.
         */
        fun newInstance(mData: BodyModelsBean.ResultBean) = ModelFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("data", mData)
            this.arguments = bundle
        }
    }

    fun dataChanged() {
        // vp_list is null while no view is inflated, so the redraw is skipped then.
        if (vp_list == null) return
        vp_list.adapter!!.notifyDataSetChanged()
    }

    override fun initUI(view: View) {
        // Requires both the bean and its value list to be present, otherwise this throws.
        val mAdapter = BodyModelsAdapter(context!!, R.layout.item_dialog_body_models_top, mData!!.value!!)
        vp_list.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener<BodyModelsBean.ResultBean.ValueBean> {
            override fun onItemClick(view: View, position: Int, item: BodyModelsBean.ResultBean.ValueBean) {
                // Tapping the already selected model does nothing, so selectBodyModel is not
                // called again.
                if (item.selected) return
                mModel.selectBodyModel(item)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initUI, so mData is set by the time the adapter is built; a fragment made
        // without newInstance has no arguments and throws here.
        mData = arguments!!.getSerializable("data") as BodyModelsBean.ResultBean
    }

    override fun getViewId(): Int {
        return R.layout.model_item_list
    }

    override fun initEvent() {
    }
}
