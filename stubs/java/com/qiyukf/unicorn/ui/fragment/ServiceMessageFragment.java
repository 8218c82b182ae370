package com.qiyukf.unicorn.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Qiyu's chat fragment: the hosted customer service can't be reached here, so it
 * shows its title and says so.
 */
public class ServiceMessageFragment extends Fragment {
    public static ServiceMessageFragment newInstance(String title) {
        ServiceMessageFragment fragment = new ServiceMessageFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One centred TextView stands for the whole chat: there is no message list, input box or
        // connection.
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(requireArguments().getString("title") + "\n在线客服在此无法连接 (the service is not reachable here)");
        return text;
    }
}
