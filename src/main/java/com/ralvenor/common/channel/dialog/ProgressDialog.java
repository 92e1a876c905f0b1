/*
 * Shows a non-dismissable-by-outside-touch loading dialog for an Activity, inflating its layout at
 * creation from a resource id that LayoutUtil resolves by name and type.
 */
package com.ralvenor.common.channel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvenor.common.base.view.BaseDialog;
import com.ralvenor.common.utils.LayoutUtil;

public class ProgressDialog extends BaseDialog {

    public ProgressDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog leave it open, so only code or other input closes it.
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getContext()).inflate(LayoutUtil.getIdByName("tzcomm_loading_dailog", "layout", getContext()), null);
        setContentView(view);
    }
}
