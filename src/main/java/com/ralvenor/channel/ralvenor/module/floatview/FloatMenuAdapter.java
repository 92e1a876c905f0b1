package com.ralvenor.channel.ralvenor.module.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.module.floatview.entity.FloatMenuBean;
import com.ralvenor.common.utils.LayoutUtil;

import java.util.List;

/**
 * 悬浮菜单的宫格：每项一个图标和标题
 */
public class FloatMenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<FloatMenuBean> list;

    public FloatMenuAdapter(Context context, List<FloatMenuBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(LayoutUtil.getIdByName("tzsdk_float_menu_item", "layout", mContext), parent, false);
        }
        FloatMenuBean bean = list.get(position);
        ImageView icon = convertView.findViewById(LayoutUtil.getIdByName("menu_icon", "id", mContext));
        TextView title = convertView.findViewById(LayoutUtil.getIdByName("menu_title", "id", mContext));
        icon.setImageResource(bean.getImgId());
        title.setText(bean.getTitleTxt());
        return convertView;
    }
}
