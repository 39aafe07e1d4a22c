/*
 * Shows the privacy policy HTML bundled with the app in a WebView.
 */
package com.sk.hindicooking.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sk.hindicooking.R;

public class PrivacyFragment extends Fragment {
    private static final String TAG = "PrivacyFragment";

    public PrivacyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        //loading url from html file
        WebView pp = view.findViewById(R.id.webView1);
        pp.loadUrl("file:///android_asset/privacy_policy.html");

        return view;
    }



}
