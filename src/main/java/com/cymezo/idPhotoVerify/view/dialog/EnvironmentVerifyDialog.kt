/*
 * Shows seven detection scores as pass or fail icons and offers two buttons that close the dialog
 * and report the choice. Scores go from instance() into the fragment arguments, are read back in
 * onCreate, and are turned into icons in onCreateView. The listener is kept only in a field, so
 * setClickListener must be called on the same instance for a button press to reach the caller.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.cymezo.PrettyIdPhoto.R

class EnvironmentVerifyDialog : BaseDialogFragment() {
    /**
     * Stays null until setClickListener is called; with no listener the buttons just dismiss.
     */
    private var environmentVerifyDialogListener: EnvironmentVerifyDialogListener? = null
    /**
     * Holds one score for each check, in order 0 to 6, and onCreateView reads all seven indices.
     */
    private lateinit var results: IntArray

    private lateinit var replay: Button
    private lateinit var tutorial: Button
    private lateinit var detectionFaceGesture: ImageView
    private lateinit var detectionEyeSight: ImageView
    private lateinit var detectionEyeLevel: ImageView
    private lateinit var detectionShoulderLevel: ImageView
    private lateinit var detectionRadiated: ImageView
    private lateinit var detectionEvenLight: ImageView
    private lateinit var detectionOutstandingClothing: ImageView

    interface EnvironmentVerifyDialogListener {
        fun cancel()
        fun confirm()
    }

    companion object {
        /**
         * Scores travel in the arguments Bundle, so the fragment can read them again after it is
         * recreated.
         */
        fun instance(results: IntArray): EnvironmentVerifyDialog {
            return EnvironmentVerifyDialog().apply {
                arguments = Bundle().apply {
                    putIntArray("results", results)
                }
            }
        }
    }

    private fun changeIcon(view: ImageView, pass: Boolean) {
        if (pass) {
            view.setImageResource(R.mipmap.ic_pass)
        } else {
            view.setImageResource(R.mipmap.ic_failed)
        }
    }

    /**
     * Does nothing when there is no dialog or it is already hidden.
     */
    fun dismissDialog() {
        this.dialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Back presses and outside touches do not close the dialog, so only the two buttons do.
        isCancelable = false
        // A missing key gives seven zeros, which pass every check because each threshold is above
        // 0.
        results = arguments!!.getIntArray("results") ?: intArrayOf(0, 0, 0, 0, 0, 0, 0)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_environment, container, false)
        replay = view.findViewById(R.id.replay)
        tutorial = view.findViewById(R.id.tutorial)
        detectionFaceGesture = view.findViewById(R.id.detection_face_gesture)
        detectionEyeSight = view.findViewById(R.id.detection_eye_sight)
        detectionEyeLevel = view.findViewById(R.id.detection_eye_level)
        detectionShoulderLevel = view.findViewById(R.id.detection_shoulder_level)
        detectionRadiated = view.findViewById(R.id.detection_radiated)
        detectionEvenLight = view.findViewById(R.id.detection_even_light)
        detectionOutstandingClothing = view.findViewById(R.id.detection_outstanding_clothing)
        // A check passes only when its score is strictly below its threshold, so 44 here shows
        // ic_pass and 45 shows ic_failed.
        changeIcon(detectionFaceGesture, results[0] < 45)
        changeIcon(detectionEyeSight, results[1] < 40)
        changeIcon(detectionEyeLevel, results[2] < 100)
        changeIcon(detectionShoulderLevel, results[3] < 20)
        changeIcon(detectionRadiated, results[4] < 70)
        changeIcon(detectionEvenLight, results[5] < 60)
        changeIcon(detectionOutstandingClothing, results[6] < 100)
        replay.setOnClickListener {
            // The dialog is dismissed before the listener runs.
            dismiss()
            environmentVerifyDialogListener?.cancel()
        }
        tutorial.setOnClickListener {
            dismiss()
            environmentVerifyDialogListener?.confirm()
        }
        return view
    }

    fun setClickListener(environmentVerifyDialogListener: EnvironmentVerifyDialogListener){
        this.environmentVerifyDialogListener = environmentVerifyDialogListener
    }

}
