/*
 * Shows a non-cancelable dialog that presents a download link, filled from the "title",
 * "wx_pop_content" and "wx_pop_link" fields of the popup JSON held by Global. The user can close
 * it, copy the link text to the clipboard, or open the link through an ACTION_VIEW intent. Both
 * the copy and open actions read the URL from the text view at click time, so whatever that view
 * shows is what gets used.
 */
package com.ralvenor.channel.ralvenor.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.base.view.BaseDialog;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;

import org.json.JSONObject;

/**
 * 展示下载链接的弹框，可复制链接或跳转浏览器下载
 */
public class FallbackDownloadDialog extends BaseDialog {
    public FallbackDownloadDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //点击空白不消失
        setCancelable(false);
        // The layout and every view id are resolved by name at runtime through LayoutUtil, so
        // these names must match resources reachable from tzContext.
        View mView = LayoutInflater.from(tzContext).inflate(
                LayoutUtil.getIdByName("tzsdk_fallback_download_dialog_view", "layout", tzContext),
                null
        );
        setContentView(mView);

        ImageView closeBtn = findViewById(LayoutUtil.getIdByName("iv_close", "id", tzContext));
        TextView tipsText = findViewById(LayoutUtil.getIdByName("tv_tips", "id", tzContext));
        TextView contentText = findViewById(LayoutUtil.getIdByName("tv_content", "id", tzContext));
        // Declared final so the copy and download listeners can read it; both take the link from
        // this view's current text, not from the JSON.
        final TextView urlTv = findViewById(LayoutUtil.getIdByName("tv_url", "id", tzContext));
        TextView copyBtn = findViewById(LayoutUtil.getIdByName("btn_copy", "id", tzContext));
        Button downLoadBtn = findViewById(LayoutUtil.getIdByName("btn_download", "id", tzContext));
        JSONObject weixinTipJSONObject = Global.getInstance().getWeixinPop();
        // Without popup data the views keep the layout's own text; with data, optString gives ""
        // for a missing field, which blanks that view.
        if (weixinTipJSONObject != null) {
            tipsText.setText(weixinTipJSONObject.optString("title"));
            contentText.setText(weixinTipJSONObject.optString("wx_pop_content"));
            urlTv.setText(weixinTipJSONObject.optString("wx_pop_link"));
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyString(tzContext, urlTv.getText().toString());
                ToastUtils.showToast(tzContext, "复制成功", false);
            }
        });
        downLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The new-task flag allows starting the browser from a context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(urlTv.getText().toString()));
                    tzContext.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.e("startActivity error: " + e);
                    ToastUtils.showToast(tzContext, "跳转失败，请手动复制链接到浏览器打开", false);
                }
            }
        });
    }
}
