/*
 * Binds each problem to a collapsible row with a title and content. Tapping the title logs an
 * analytics event through MobclickAgent and toggles the content open or closed, swapping the arrow
 * icon to match.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.ProblemBean
import com.umeng.analytics.MobclickAgent

class AdapterQuestions(context: Context, layoutId: Int, data: List<ProblemBean>) :
    BaseRecyclerAdapter<ProblemBean>(context, layoutId, data) {
    private var mContext: Context = context

    override fun convert(holder: BaseViewHolder, position: Int, item: ProblemBean) {
        holder.setText(R.id.tv_question_title, item.title)
        holder.setText(R.id.tv_question_content, item.content)
        val tv_question_content = holder.getView<TextView>(R.id.tv_question_content)
        val iv_question = holder.getView<ImageView>(R.id.iv_question)
        val ll_title = holder.getView<LinearLayout>(R.id.ll_question_title)
        // The open or closed state lives only in the content view's visibility; each bind starts
        // closed, so a recycled row keeps no other question's state.
        tv_question_content.visibility = View.GONE
        iv_question.setImageResource(R.mipmap.ic_question_down)
        // The click handler closes over the views from this bind, so the toggle reads and writes
        // only the row being bound.
        ll_title.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MobclickAgent.onEvent(
                    mContext,
                    CountClick.ServicePageProblem.key
                )
                // The current visibility decides the direction: visible collapses to GONE with the
                // down arrow, and anything else expands with the up arrow. The event is counted
                // both ways.
                if (tv_question_content.visibility == View.VISIBLE) {
                    tv_question_content.visibility = View.GONE
                    iv_question.setImageResource(R.mipmap.ic_question_down)
                } else {
                    tv_question_content.visibility = View.VISIBLE
                    iv_question.setImageResource(R.mipmap.ic_question_up)
                }
            }
        })
    }
}
