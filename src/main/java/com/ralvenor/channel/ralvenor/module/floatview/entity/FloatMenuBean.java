package com.ralvenor.channel.ralvenor.module.floatview.entity;

/**
 * 悬浮菜单的一项：图标、类型、标题
 */
public class FloatMenuBean {

    private int imgId;
    private String type;
    private String titleTxt;

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitleTxt() {
        return titleTxt;
    }

    public void setTitleTxt(String titleTxt) {
        this.titleTxt = titleTxt;
    }
}
