/*
 * Full-screen dialog that shows an update message and a download button which opens the given URL
 * in whatever app handles ACTION_VIEW, usually a browser. The layout and view IDs are looked up by
 * name at runtime, and the base class keeps back presses from closing it.
 */
package com.ralvenor.common.juhesdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvenor.common.juhesdk.base.view.BaseDialog;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;

public class ApkUpdateDialog extends BaseDialog {
    private final String msg;
    private final String url;

    public ApkUpdateDialog(Activity activity, String msg, String url) {
        super(activity);
        this.msg = msg;
        this.url = url;
        initView();
    }

    private void initView() {
        // Resources are resolved by name through LayoutUtil, so renaming them in the layout files
        // breaks this lookup.
        View view = LayoutInflater.from(tzContext).inflate(LayoutUtil.getIdByName(
                "tzjh_apk_update_layout", "layout", tzContext), null);
        setContentView(view);
        TextView msgView = view.findViewById(LayoutUtil.getIdByName("update_msg_tv",
                "id", tzContext));
        msgView.setText(msg);

        Button downloadBtn = view.findViewById(LayoutUtil.getIdByName("downloadBtn",
                "id", tzContext));

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    //Open the download URL in the browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Uses the owner Activity set in the base constructor; a malformed URL or no
                    // matching app ends in the catch, which only logs.
                    getOwnerActivity().startActivity(intent);
                } catch (Exception e) {
                    LogUtils.e("startActivity error: " + e);
                }
            }
        });
    }
}
