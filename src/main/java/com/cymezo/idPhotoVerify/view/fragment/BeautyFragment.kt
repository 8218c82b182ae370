/*
 * Connects six beauty option views to fixed indices and reports the tapped index to the host.
 * After the view is created, initEvent finds each option by id and attaches a NoMultiClickListener
 * that calls onChoose with that option's index. onChoose passes the index to the
 * OnBeautyChooseListener captured in onAttach, which throws if the host context does not implement
 * that interface. onDetach clears the listener. One lazily created instance is shared through the
 * companion object.
 */
package com.cymezo.idPhotoVerify.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.view.NoMultiClickListener

import kotlin.LazyThreadSafetyMode

/**
 * A [Fragment] offering the beauty options.
 * Use [BeautyFragment.instance] to get the shared instance of this fragment.
 */
class BeautyFragment : Fragment() {
    private var listener: OnBeautyChooseListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_beauty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEvent()
    }


    companion object {
        /**
         * The shared instance of fragment BeautyFragment, created on first access.
         */
        @JvmStatic
        val instance: BeautyFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BeautyFragment()
        }
    }

    /**
     * Must run only after onCreateView has returned a view, because requireView throws while the
     * fragment has none.
     */
    private fun initEvent() {
        // The ids come from R.id. If one is absent from the layout, the lookup yields null and
        // the matching setOnClickListener call throws.
        val rbDermabrasion = requireView().findViewById<TextView>(R.id.rb_dermabrasion)
        val rbBeautySkin = requireView().findViewById<TextView>(R.id.rb_beauty_skin)
        val rbFaceLifting = requireView().findViewById<TextView>(R.id.rb_face_lifting)
        val rbBigEyes = requireView().findViewById<TextView>(R.id.rb_big_eyes)
        val rbMouthType = requireView().findViewById<TextView>(R.id.rb_mouth_type)
        val rbBeautyEyes = requireView().findViewById<TextView>(R.id.rb_beauty_eyes)
        // The indices are fixed: dermabrasion 0, beauty skin 1, face lifting 2, big eyes 3. The
        // host receives only these numbers, so changing one changes what it is told.
        rbDermabrasion.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                onChoose(0)
            }
        })
        rbBeautySkin.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                onChoose(1)
            }
        })
        rbFaceLifting.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                onChoose(2)
            }
        })
        rbBigEyes.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                onChoose(3)
            }
        })
        // Beauty eyes gets 4 and mouth type gets 5, even though mouth type is looked up before
        // beauty eyes above.
        rbBeautyEyes.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                onChoose(4)
            }
        })
        rbMouthType.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                onChoose(5)
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBeautyChooseListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnBeautyChooseListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * A public entry point, so code other than the option clicks can report a choice too. Between
     * onDetach and the next onAttach the listener is null and the call does nothing.
     */
    fun onChoose(position: Int) {
        listener?.OnBeautyChoose(position)
    }

    interface OnBeautyChooseListener {
        fun OnBeautyChoose(position: Int)
    }

}
