/*
 * Shows a bottom sheet where the user browses ID photo specifications grouped into tabs, searches
 * them by keyword and picks one. Specs come either from JSON cached in PreferenceStore or from
 * SearchViewModel's specs LiveData. Each group becomes both a tab and a ViewPager2 page, and tab
 * taps and page swipes keep each other in step. Submitted queries go to the view model, and its
 * specsSearch results are flattened into a single RecyclerView list. Tapping a spec in either list
 * opens a SpecDetailDialog. A choice made there, or the custom-spec button, closes this sheet and
 * is reported through OnSpecChoose.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.SpecInfoAdapter
import com.cymezo.idPhotoVerify.adapter.OnItemClickListener
import com.cymezo.idPhotoVerify.adapter.ViewPagerAdapter
import com.cymezo.idPhotoVerify.model.SpecInfo
import com.cymezo.idPhotoVerify.model.SpecsInfo
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PreferenceStore
import com.cymezo.idPhotoVerify.util.ScreenUtil
import com.cymezo.idPhotoVerify.util.SearchViewStyler
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.viewmodel.SearchViewModel

class SearchDialog : BottomSheetDialogFragment() {

    /**
     * Built lazily on first use, through the search factory, and scoped to this fragment.
     */
    private val mModel: SearchViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.searchViewModelFactory()).get(SearchViewModel::class.java)
    }

    /**
     * Groups backing mAdapter, filled in place by initTb and cleared before each reload, with the
     * adapter notified after every change.
     */
    private val mData = ArrayList<SpecsInfo.ResultBean>()

    /**
     * Uses context!!, so it must first be touched while the fragment is attached; onViewCreated is
     * the first place that touches it.
     */
    private val mAdapter: ViewPagerAdapter by lazy {
        ViewPagerAdapter(context!!, R.layout.fragment_item_list, mData)
    }

    /**
     * Text field inside the SearchView, assigned in initSv; reading it before initSv has run
     * throws.
     */
    private lateinit var mSvText: SearchView.SearchAutoComplete

    /**
     * Search hits from all groups, merged into one list; each hit carries its group's picture URL
     * as its icon.
     */
    private val mSearchResults = ArrayList<SpecsInfo.ResultBean.SpecsInfoBean>()

    private val mSearchAdapter by lazy {
        SpecInfoAdapter(context!!, "", R.layout.fragment_item, mSearchResults)
    }

    /**
     * Holds the most recently created detail dialog, so showDetailDialog can refuse to open a
     * second one while it is still added.
     */
    private var mSpecDetailDialog: SpecDetailDialog? = null

    private var mIsDialogShow = false

    /**
     * Both observers follow this fragment's lifecycle and first dismiss the progress dialog,
     * whatever the outcome. Only code 200 counts as success; any other code shows the server
     * error, or a fixed fallback message, as a toast.
     */
    private fun initModelObserver() {
        mModel.specs.observe(this, { info ->
            ProgressDialogUtil.dismiss()
            if (info.code == 200) {
                val data = info.result
                // A null or empty group list only shows the empty-state panel and leaves the
                // existing tabs in place.
                if (data.isNullOrEmpty()) {
                    view!!.findViewById<LinearLayout>(R.id.ll_search_null).visibility = View.VISIBLE
                    return@observe
                }
                // Old groups and tabs are cleared before initTb runs, so a reload does not append
                // duplicates.
                mData.clear()
                view!!.findViewById<TabLayout>(R.id.tl_search).removeAllTabs()
                view!!.findViewById<LinearLayout>(R.id.ll_search_null).visibility = View.GONE
                initTb(info.result!!)
            } else {
                Logger.showCustomToast(info.error ?: "获取规格出错！")
            }
        })

        mModel.specsSearch.observe(this, { info ->
            ProgressDialogUtil.dismiss()
            if (info.code == 200) {
                val data = info.result
                // On a search with no hits, the empty panel replaces the result list.
                if (data.isNullOrEmpty()) {
                    view!!.findViewById<LinearLayout>(R.id.ll_search_null).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.ll_rv_search).visibility = View.GONE
                    return@observe
                }
                view!!.findViewById<LinearLayout>(R.id.ll_search_null).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_rv_search).visibility = View.VISIBLE
                mSearchResults.clear()
                // Example: two groups holding 3 and 2 specs yield 5 rows, each row stamped with
                // the group_pic_url of its own group.
                data.forEach {
                    it.specs_info!!.forEach { info ->
                        info.icon_url = it.group_pic_url
                        mSearchResults.add(info)
                    }
                }
                mSearchAdapter.notifyDataSetChanged()
            } else {
                Logger.showCustomToast(info.error ?: "获取规格出错！")
            }
        })
    }

    private var densityTool: DensityTool? = null

    /**
     * Styles the search field and wires up submit and the close button. It reads view!!, so it
     * must run after the view has been created.
     */
    private fun initSv() {
        SearchViewStyler().style(view!!.findViewById<SearchView>(R.id.sv_search))

        densityTool = DensityTool(context!!)

        mSvText = view!!.findViewById<SearchView>(R.id.sv_search).findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        val mCloseBtn = view!!.findViewById<SearchView>(R.id.sv_search).findViewById<ImageView>(R.id.search_close_btn)
        mSvText.setTextColor(resources.getColor(R.color.textColor))
        mSvText.setHintTextColor(resources.getColor(R.color.textColorHint))
        mSvText.textSize = densityTool!!.dip2px(5f).toFloat()

        // The field starts without focus until the user taps it.
        view!!.findViewById<SearchView>(R.id.sv_search).clearFocus()
        view!!.findViewById<SearchView>(R.id.sv_search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Only submitting a query triggers a request; text changes do nothing. Returning false
            // leaves the default SearchView handling in place.
            override fun onQueryTextSubmit(s: String?): Boolean {
                view!!.findViewById<SearchView>(R.id.sv_search).clearFocus()
                mModel.requestSpecs(s!!)
                return false
            }

            override fun onQueryTextChange(s: String?): Boolean {
                return false
            }
        })

        // The close button empties the query, keeps focus in the field and hides both the result
        // list and the empty panel, which leaves the tabbed browser visible again.
        mCloseBtn.setOnClickListener {
            mSvText.setText("")
            mSvText.requestFocus()
            view!!.findViewById<LinearLayout>(R.id.ll_rv_search).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_search_null).visibility = View.GONE
        }
    }

    /**
     * Adds one tab per group in list order after the pager is notified, so tab i always matches
     * page i. Callers clear mData and the tabs beforehand.
     */
    private fun initTb(list: List<SpecsInfo.ResultBean>) {
        mData.addAll(list)
        mAdapter.notifyDataSetChanged()
        list.forEach {
            view!!.findViewById<TabLayout>(R.id.tl_search).addTab(view!!.findViewById<TabLayout>(R.id.tl_search).newTab().setText(it.group_name))
        }
    }

    /**
     * Runs after onViewCreated, so the observers and adapters already exist when loading starts.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.logError("sss::${PreferenceStore().specs}")
        requestSpecs()
    }

    /**
     * Uses the spec JSON cached in PreferenceStore when it is non-empty and only falls back to the
     * network when it is empty. This branch mirrors the specs observer and also hides the search
     * result list.
     */
    private fun requestSpecs() {
        if (PreferenceStore().specs.isEmpty()) {
            mModel.requestAllSpecs()
        } else {
            // The cached JSON is parsed into the same SpecsInfo model that the network path
            // delivers, and the same code-200 rule applies.
            val infoCache = Gson().fromJson(PreferenceStore().specs, SpecsInfo::class.java)
            if (infoCache.code == 200) {
                val data = infoCache.result
                if (data.isNullOrEmpty()) {
                    view!!.findViewById<LinearLayout>(R.id.ll_search_null).visibility = View.VISIBLE
                    return
                }
                mData.clear()
                view!!.findViewById<TabLayout>(R.id.tl_search).removeAllTabs()
                view!!.findViewById<LinearLayout>(R.id.ll_search_null).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_rv_search).visibility = View.GONE
                initTb(infoCache.result!!)
            } else {
                Logger.showCustomToast(infoCache.error ?: "获取规格出错！")
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, as a fragment's view must be.
        return inflater.inflate(R.layout.dialog_search, container, false)
    }

    /**
     * On every start, the window is made full width and 8/9 of the screen height and anchored to
     * the bottom. Example: on a 1920 px screen, 1920 × 8 / 9 truncates to 1706 px.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            window!!.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.anim_bottom_dialog)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(context!!) * 8 / 9)

            // The peek height is set to the same 1706 px, so the sheet opens at full size rather
            // than partly collapsed.
            BottomSheetBehavior.from(window.findViewById<FrameLayout>(R.id.design_bottom_sheet)).peekHeight = ScreenUtil.getScreenHeight(context!!) * 8 / 9
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initModelObserver()
        view.findViewById<ViewPager2>(R.id.vp_search).adapter = mAdapter
        // Reselecting a tab also moves the pager, so tapping the current tab jumps back to that
        // page.
        view.findViewById<TabLayout>(R.id.tl_search).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                view.findViewById<ViewPager2>(R.id.vp_search).currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {
                view.findViewById<ViewPager2>(R.id.vp_search).currentItem = tab!!.position
            }

        })
        // setScrollPosition only moves the indicator and the highlighted text without selecting
        // the tab, so a swipe does not trigger onTabSelected again.
        view.findViewById<ViewPager2>(R.id.vp_search).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                view.findViewById<TabLayout>(R.id.tl_search).setScrollPosition(position, 0f, true)
            }
        })
        initSv()
        view.findViewById<ImageView>(R.id.iv_down).setOnClickListener {
            dissmissDialog()
        }
        // Both list click paths clear the search focus first and then open the same detail dialog.
        mAdapter.setOnSpecItemClick(object : ViewPagerAdapter.OnSpecItemClick {
            override fun onClick(item: SpecsInfo.ResultBean.SpecsInfoBean) {
                view!!.findViewById<SearchView>(R.id.sv_search).clearFocus()
                showDetailDialog(item)
            }
        })

        mSearchAdapter.setOnItemClickListener(object : OnItemClickListener<SpecsInfo.ResultBean.SpecsInfoBean> {
            override fun onItemClick(v: View, position: Int, data: SpecsInfo.ResultBean.SpecsInfoBean) {
                view!!.findViewById<SearchView>(R.id.sv_search).clearFocus()
                showDetailDialog(data)
            }
        })

        // NoMultiClickListener filters out rapid repeat taps. When no OnSpecChoose is set, the tap
        // does nothing and the sheet stays open.
        view.findViewById<TextView>(R.id.custom_spec).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                if (mOnSpecChoose != null) {
                    dissmissDialog()
                    mOnSpecChoose?.onCustomClick()
                }
            }
        })
        view.findViewById<RecyclerView>(R.id.rv_search).adapter = mSearchAdapter
    }

    private var mOnSpecChoose: OnSpecChoose? = null

    /**
     * Returns early while an earlier detail dialog is still added, so two quick taps cannot stack
     * dialogs. Otherwise a fresh instance is built for this spec_id.
     */
    private fun showDetailDialog(infoBean: SpecsInfo.ResultBean.SpecsInfoBean) {
        if (mSpecDetailDialog?.isAdded != true) {
        } else {
            return
        }
        mSpecDetailDialog = SpecDetailDialog.getInstance(infoBean.spec_id)
        if (mSpecDetailDialog?.isAdded == false && mSpecDetailDialog?.isVisible == false && mSpecDetailDialog?.isRemoving == false) {
            //防止多次快速点击出现异常
            mSpecDetailDialog?.setStyle(STYLE_NO_TITLE, R.style.dialogStyles)
            // Shown on this fragment's own fragmentManager, not on its child manager.
            mSpecDetailDialog?.show(fragmentManager!!, "SpecDetailDialog")
            mIsDialogShow = true
        } else {
            return
        }
        // The listener is attached after show, and only on the path where the dialog was actually
        // shown.
        mSpecDetailDialog?.setOnChooseListerner(object : SpecDetailDialog.OnChooseListerner {
            override fun onChoose(specInfo: SpecInfo) {
                if (mOnSpecChoose != null) {
                    // This sheet is dismissed before the choice is reported. With no listener set,
                    // the choice is dropped and the sheet stays open.
                    this@SearchDialog.dissmissDialog()
                    mOnSpecChoose?.onSpecChoose(specInfo)
                }
            }

            override fun onCancle() {

            }

        })
    }


    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnSpecChoose(onSpecChoose: OnSpecChoose) {
        mOnSpecChoose = onSpecChoose
    }

    private fun dissmissDialog() {
        // Dismisses only when the dialog exists and is showing, so repeated calls are harmless.
        if (dialog?.isShowing == true) {
            dialog!!.dismiss()
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Callback the host implements: onSpecChoose receives the spec picked in the detail dialog,
     * and onCustomClick fires when the custom-spec button is tapped.
     */
    interface OnSpecChoose {
        fun onSpecChoose(specInfo: SpecInfo)
        fun onCustomClick()
    }

    companion object {

        /**
         * Returns a new, plain instance; the caller sets the listener separately with
         * setOnSpecChoose.
         */
        fun instance(): SearchDialog {
            return SearchDialog()
        }
    }
}
