/*
 * Hosts a Unicorn customer-service fragment in this screen's container, with a fixed FAQ group id
 * and title.
 */
package com.cymezo.idPhotoVerify.view.activity

import com.cymezo.PrettyIdPhoto.R
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import kotlinx.android.synthetic.main.activity_service.*

class ServiceActivity : BaseActivity() {
    override fun initEvent() {
        // The same title string labels the source, the fragment and the header.
        val consultSource = ConsultSource(null, "在线客服", null)
        consultSource.faqGroupId = 2891721

        val exampleServiceFragment = Unicorn.newServiceFragment("在线客服", consultSource, null)
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.add(R.id.message_fragment_container, exampleServiceFragment)
        // Any exception thrown by commit is caught and dropped.
        try {
            transaction.commit()
        } catch (e: Exception) {
        }
    }

    override fun initUI() {
        spec_info_title.text = "在线客服"
    }

    override fun getView() = R.layout.activity_service
}
