package com.qiyukf.unicorn.api;

import android.view.ViewGroup;

import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;

/**
 * Stand-in for Qiyu (NetEase's hosted customer service, not served and not reachable here): its
 * chat fragment says that the service is not reachable.
 */
public class Unicorn {
    /**
     * source and entranceLayout are ignored; only the title reaches the fragment, and no Qiyu
     * session is opened.
     */
    public static ServiceMessageFragment newServiceFragment(String title, ConsultSource source,
            ViewGroup entranceLayout) {
        return ServiceMessageFragment.newInstance(title);
    }
}
