package com.cymezo.idPhotoVerify

import com.cymezo.PrettyIdPhoto.R

/** The view ids that dialogs, fragments and activities look up, in the flat and the nested form. */
object ViewIds {
    val custom_spec = R.id.custom_spec
    val iv_down = R.id.iv_down
    val ll_order = R.id.ll_order
    val ll_print = R.id.ll_print
    val ll_rv_search = R.id.ll_rv_search
    val ll_search_null = R.id.ll_search_null
    val ll_service = R.id.ll_service
    val ll_setting = R.id.ll_setting
    val rb_beauty_eyes = R.id.rb_beauty_eyes
    val rb_beauty_skin = R.id.rb_beauty_skin
    val rb_big_eyes = R.id.rb_big_eyes
    val rb_dermabrasion = R.id.rb_dermabrasion
    val rb_face_lifting = R.id.rb_face_lifting
    val rb_mouth_type = R.id.rb_mouth_type
    val rv_bg = R.id.rv_bg
    val rv_search = R.id.rv_search
    val sv_search = R.id.sv_search
    val tl_search = R.id.tl_search
    val tv_back = R.id.tv_back
    val tv_cancel = R.id.tv_cancel
    val tv_choose = R.id.tv_choose
    val tv_content = R.id.tv_content
    val tv_kb_type = R.id.tv_kb_type
    val tv_pass = R.id.tv_pass
    val vp_search = R.id.vp_search

    object id {
        val iv_bg = R.id.iv_bg
        val iv_body = R.id.iv_body
        val iv_body_bg = R.id.iv_body_bg
        val pay_rule_title = R.id.pay_rule_title
        val pay_rule_web_view = R.id.pay_rule_web_view
        val pb_webView_progress = R.id.pb_webView_progress
        val tv_bg = R.id.tv_bg
        val tv_body_save = R.id.tv_body_save
        val tv_spec = R.id.tv_spec
    }
}
