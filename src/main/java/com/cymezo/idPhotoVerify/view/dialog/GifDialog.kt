package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.util.Logger

class GifDialog : BaseDialogFragment() {

    companion object {
        /**
         * One lazily created instance is shared by every caller, so showing and dismissing act on
         * the same fragment.
         */
        val instance: GifDialog by lazy { GifDialog() }
    }

    fun dismissGif() {
        this.dialog?.run {
            if(isShowing) {
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Kept across the activity's recreation, so the shared instance stays the one shown.
        retainInstance = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.logDebug("onCreateView")
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The loading dialog ignores back presses; dismissGif closes it.
        isCancelable = false
        val view = inflater.inflate(R.layout.dialog_gif, container, false)
        Glide.with(this).load(R.drawable.loading).into(view.findViewById<ImageView>(R.id.iv_gif))
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Exceptions from showing are logged and dropped, so callers never see them.
        try {
            // Remove this shared instance from the manager before showing it again
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception){
            Logger.logError("sfy", "showException")
        }
    }
}
