/*
 * The host activity must implement OnClothesChooseListener, which onAttach checks. A click on a
 * clothes group reports its position, and "no clothes" asks to take the clothes off only while
 * some are on. upDate replaces the contents of mData, the list the adapter reads, and changeBG
 * records whether clothes are on and marks the entry. A single instance is shared through the lazy
 * companion property, so its data and flag outlive any one view.
 */
package com.cymezo.idPhotoVerify.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.BaseRecyclerAdapter
import com.cymezo.idPhotoVerify.adapter.BaseViewHolder
import com.cymezo.idPhotoVerify.adapter.OnItemClickListener
import com.cymezo.idPhotoVerify.model.ClothesBean
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import kotlinx.android.synthetic.main.fragment_clothes.*

/**
 * The formal-wear tab: one entry per clothes group, which the host opens in the clothes picker,
 * and a "no clothes" entry that takes the chosen clothes off. The "no clothes" entry is marked
 * while the photo has none.
 * Use [ClothesFragment.instance] to get the shared instance of this fragment.
 */
class ClothesFragment : Fragment() {
    private var listener: OnClothesChooseListener? = null
    // The adapter holds this very list, so upDate changes it in place instead of replacing it.
    private val mData = ArrayList<ClothesBean.DataBean>()
    // Kept in a field so that a changeBG call made before the view exists is applied in
    // onViewCreated.
    private var mHasClothes = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clothes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = object : BaseRecyclerAdapter<ClothesBean.DataBean>(
            requireContext(), R.layout.item_edit_clothes, mData
        ) {
            override fun convert(holder: BaseViewHolder, position: Int, item: ClothesBean.DataBean) {
                // The first item of value is the group's thumbnail, so each group needs at least
                // one item.
                holder.setImageUrl(R.id.iv_clothes, item.value[0].url)
                holder.setText(R.id.tv_clothes, item.group_name)
            }
        }
        adapter.setOnItemClickListener(object : OnItemClickListener<ClothesBean.DataBean> {
            override fun onItemClick(view: View, position: Int, item: ClothesBean.DataBean) {
                // Reports the position in mData; the host works out which group it is.
                listener?.onClothesChoose(position)
            }
        })
        rv_clothes.adapter = adapter
        tv_no_clothes.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // With no clothes on, the tap does nothing.
                if (mHasClothes) listener?.onCancleClothes()
            }
        })
        changeBG(mHasClothes)
    }

    // True between view creation and view destruction. upDate reaches rv_clothes, so it needs
    // this.
    fun hasInit(): Boolean = view != null

    fun upDate(data: List<ClothesBean.DataBean>) {
        mData.clear()
        mData.addAll(data)
        // Needs rv_clothes and its adapter; call it only when hasInit() is true.
        rv_clothes.adapter!!.notifyDataSetChanged()
    }

    fun changeBG(hasClothes: Boolean) {
        mHasClothes = hasClothes
        // Before the view exists, ?. skips the view and only the flag changes. The entry is
        // selected while there are no clothes.
        tv_no_clothes?.isSelected = !hasClothes
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnClothesChooseListener) {
            listener = context
        } else {
            // Attaching to a host without the interface fails at once.
            throw RuntimeException("$context must implement OnClothesChooseListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that clicks after detaching reach no host.
        listener = null
    }

    interface OnClothesChooseListener {
        fun onClothesChoose(position: Int)
        fun onCancleClothes()
    }

    companion object {
        @JvmStatic
        val instance: ClothesFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ClothesFragment()
        }
    }
}
