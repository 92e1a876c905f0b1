/*
 * Shows the saved accounts as a list in a popup, one row per account. Each row holds the masked
 * user name, a friendly login time, an icon chosen by sdk type, a marker on the first row only,
 * and a delete control. After the user confirms a delete, the account is removed from the account
 * file and from the list, the list is redrawn, and the listener is told either to finish (no
 * accounts left) or which account was deleted.
 */
package com.ralvenor.common.channel.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.common.channel.utils.AccountUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.SDKUtils;

import java.util.List;

public class AccountPopAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy, so the remove() in the delete handler also
     * changes the list the caller holds.
     */
    private List<AccountBean> mAccountList;
    private Context mContext;
    private AccountAdapterListener accountAdapterListener;

    public AccountPopAdapter(Context context, List<AccountBean> accountBeanList, AccountAdapterListener accountAdapterListener) {
        mContext = context;
        mAccountList = accountBeanList;
        this.accountAdapterListener = accountAdapterListener;

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no row is requested and getView never reads the
        // missing list.
        if (mAccountList != null) {
            return mAccountList.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        if (mAccountList != null) {
            return mAccountList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates a new row only when there is no recycled view. The found child views are cached
        // in a ViewHolder stored as the view's tag, so a recycled row skips the lookups. Layout,
        // id and drawable resources are all resolved by name through LayoutUtil.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(LayoutUtil.getIdByName("tzcomm_login_adapter_view", "layout", mContext), null);
            viewHolder = new ViewHolder();
            viewHolder.tv_username = view.findViewById(LayoutUtil.getIdByName("tv_username", "id", mContext));
            viewHolder.iv_type_icon = view.findViewById(LayoutUtil.getIdByName("iv_type_icon", "id", mContext));
            viewHolder.tv_time = view.findViewById(LayoutUtil.getIdByName("tv_time", "id", mContext));
            // The click target is the whole layout found under "iv_delete_icon_layout", not just
            // an image.
            viewHolder.iv_delete_icon = view.findViewById(LayoutUtil.getIdByName("iv_delete_icon_layout", "id", mContext));
            viewHolder.tv_cy = view.findViewById(LayoutUtil.getIdByName("tv_cy", "id", mContext));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_username.setText(SDKUtils.maskNumbers(mAccountList.get(position).getUserName()));
        viewHolder.tv_time.setText(SDKUtils.friendlyTime(mAccountList.get(position).getLoginTime()));
        // Only row 0 shows tv_cy. The GONE branch is needed because a recycled view may still be
        // VISIBLE from an earlier bind at position 0.
        if (position == 0) {
            viewHolder.tv_cy.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_cy.setVisibility(View.GONE);
        }

        // Only the exact type "phone" gets the phone icon. Any other type, "phone_psw" included,
        // gets the user icon.
        if (mAccountList.get(position).getSdkType().equals("phone")) {
            viewHolder.iv_type_icon.setImageDrawable(mContext.getResources().getDrawable(LayoutUtil.getIdByName("tzcomm_phone_icon_img", "drawable", mContext)));
        } else {
            viewHolder.iv_type_icon.setImageDrawable(mContext.getResources().getDrawable(LayoutUtil.getIdByName("tzcomm_user_icon_img", "drawable", mContext)));
        }

        // The listener is set again on every bind so that a recycled row deletes the position it
        // currently shows, not the one it was first built for.
        viewHolder.iv_delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("删除账号")
                        .setMessage("删除账号后，该账号将从列表中消失，但可再次登录，不会注销")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes from the file first, because haveAccount below reads the
                                // file and must see the deletion. The bean is read before remove()
                                // so the removed account can still be handed to the listener.
                                AccountUtils.delAccountFromFile(mContext, mAccountList.get(position).getUserName(), mAccountList.get(position).getUserID());
                                AccountBean accountBean = mAccountList.get(position);
                                mAccountList.remove(position);
                                notifyDataSetChanged();
                                // If the file holds no accounts after the delete, the listener is
                                // told to finish. Otherwise it gets the deleted bean.
                                if (!AccountUtils.haveAccount(mContext)) {
                                    accountAdapterListener.finish();
                                } else {
                                    accountAdapterListener.delete(accountBean);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancelling does nothing. Because the dialog is not cancelable, one
                            // of the two buttons must be pressed to close it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
        return view;
    }

    /**
     * Holds a row's child views so that getView can rebind a recycled row without calling
     * findViewById again.
     */
    public class ViewHolder {
        private TextView tv_username;
        private ImageView iv_type_icon;
        private TextView tv_time;
        private LinearLayout iv_delete_icon;
        private TextView tv_cy;
    }
}
