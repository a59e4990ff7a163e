/*
 * Builds the dashboard WebView screen for either host. When arguments are present, the URL and
 * code come from them and the title is the dashboard string; otherwise all three come from the
 * hosting activity's intent. The view uses the shared WebView setup and loads through
 * loadRetailerPage.
 */
package com.misavia.webviews.drawer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misavia.mobileapp.R;
import com.misavia.webviews.WebView_BaseClass;

/**
 * The dashboard page. As a tab it gets the arguments weburl and leg_Ref_Code; hosted by
 * DashBoardActivity it has none and takes its activity's extras webUrl, legacy_ref_code and
 * servicename.
 */
public class DashBoardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_common_layout, container, false);
        Bundle args = getArguments();
        Intent intent = getActivity().getIntent();
        String webUrl = args != null ? args.getString("weburl") : intent.getStringExtra("webUrl");
        String legacyRefCode = args != null ? args.getString("leg_Ref_Code") : intent.getStringExtra("legacy_ref_code");
        TextView title = view.findViewById(R.id.title);
        title.setText(args != null ? getString(R.string.dashboard) : intent.getStringExtra("servicename"));
        WebView web = view.findViewById(R.id.webBillCollection);
        WebView_BaseClass.setUpWebView(getActivity(), web, title);
        // Unlike initializeWebView, the back arrow calls the activity's onBackPressed instead of
        // finish(), so the host decides what closes.
        view.findViewById(R.id.img_Back).setOnClickListener(v -> getActivity().onBackPressed());
        // The result is ignored. Without a code or URL, the toast shows but the fragment stays on
        // screen with an empty page.
        WebView_BaseClass.loadRetailerPage(getActivity(), web, TextUtils.isEmpty(legacyRefCode) ? null : webUrl,
                "&misavia=" + Uri.encode(legacyRefCode));
        return view;
    }
}
