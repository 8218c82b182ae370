/*
 * Shows a consent dialog that cannot be cancelled and links two agreement titles in its text to
 * bundled web pages. The dialog inflates its layout, and once the view exists it adds colour and
 * click spans to the text and wires the two buttons. Button taps go to a listener that the host
 * sets through setOnLaunchDialogListerner. The dialog never dismisses itself, so the listener
 * decides what happens next.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.util.WebPageNavigator

class LaunchDialog : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is null, so the layout's root LayoutParams are not applied here; the fragment's
        // own layoutInflater is used instead of the parameter.
        return layoutInflater.inflate(R.layout.dialog_launch, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press and outside taps cannot close the dialog, so the user must choose a button;
        // this throws if the fragment has no dialog.
        dialog!!.setCancelable(false)
        val str = "欢迎使用最美证件照！最美证件照非常重视您的隐私和个人信息保护。所以在您使用最美证件照前，请认真的阅读我们的《隐私协议》及《用户协议》，您同意并接受全部条款后方可开始使用最美证件照。"
        val link = SpannableStringBuilder(str)
        // colorSpan
        link.setSpan(ForegroundColorSpan(resources.getColor(R.color.secondary_color)), 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        link.setSpan(ForegroundColorSpan(resources.getColor(R.color.secondary_color)), 60, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val content = requireView().findViewById<TextView>(R.id.tv_content)
        // Without LinkMovementMethod, the ClickableSpans below never receive taps.
        content.movementMethod = LinkMovementMethod.getInstance()
        link.setSpan(object : ClickableSpan() {
            //不显示下划线
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            // The first title opens the privacy page from the app's assets.
            override fun onClick(widget: View) = WebPageNavigator.openWebPage("file:///android_asset/privacy/index.html", widget.context)
        }, 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        link.setSpan(object : ClickableSpan() {
            //不显示下划线
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            // The second title opens the other bundled agreement page.
            override fun onClick(widget: View) = WebPageNavigator.openWebPage("file:///android_asset/pretty/index.html", widget.context)
        }, 60, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // This looks up the same TextView as content, so the styled text lands where the movement
        // method was set.
        val content2 = requireView().findViewById<TextView>(R.id.tv_content)
        content2.text = link
        requireView().findViewById<TextView>(R.id.tv_pass).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // If no listener is set, the tap does nothing and the dialog stays open.
                        mLaunchDialogListerner?.goClick()
                    }
                })
        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mLaunchDialogListerner?.cancelClick()
                    }
                })

    }

    /**
     * This is a plain field, so it must be set before the dialog is shown for its buttons to have
     * any effect.
     */
    private var mLaunchDialogListerner: LaunchDialogListerner? = null
    fun setOnLaunchDialogListerner(listerner: LaunchDialogListerner) {
        mLaunchDialogListerner = listerner
    }

    interface LaunchDialogListerner {
        fun goClick()
        fun cancelClick()
    }
}
