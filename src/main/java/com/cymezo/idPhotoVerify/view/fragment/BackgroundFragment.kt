/*
 * Shows the spec's colours as swatches in a RecyclerView through BackColorAdapterProduct and
 * passes the tapped position to the host context. The fragment owns the colour list mColors and
 * gives it to the adapter when the view is created. upDate then refills that same list in place
 * rather than replacing it. The host must implement OnFragmentInteractionListener: onAttach checks
 * this and throws otherwise, and onDetach clears the reference. One lazily created instance is
 * shared through the companion object.
 */
package com.cymezo.idPhotoVerify.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.BackColorAdapterProduct
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.view.CircleButton
import kotlinx.android.synthetic.main.fragment_background.*

private const val ARG_PARAM = "bean"

/**
 * The background tab: the current spec's colours as swatches. A tap tells the host which colour
 * index to put the photo on.
 * Use [BackgroundFragment.instance] to get the shared instance of this fragment.
 */
class BackgroundFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    private val mColors = ArrayList<SpecColorBean>()
    private var mAdapter: BackColorAdapterProduct? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_background, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = BackColorAdapterProduct(requireContext(), mColors)
        mAdapter!!.setListener(object : BackColorAdapterProduct.ItemClickListener {
            override fun click(position: Int, button: CircleButton) {
                // Only the index goes to the host; the tapped button is ignored here. After
                // onDetach the listener is null, so taps are dropped.
                listener?.onFragmentInteraction(position)
            }
        })
        // rv_background is the synthetic view property generated from fragment_background's
        // layout.
        rv_background.adapter = mAdapter
    }

    /** Shows a new spec's colours, the first one chosen. */
    fun upDate(colors: List<SpecColorBean>) {
        // Clearing and refilling keeps the same list object the adapter was built with.
        mColors.clear()
        mColors.addAll(colors)
        // mAdapter is still null before onViewCreated, so an early upDate only fills mColors and
        // sets no current item.
        mAdapter?.setCurrent(0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(pos: Int)
    }

    companion object {
        @JvmStatic
        val instance: BackgroundFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BackgroundFragment()
        }
    }
}
