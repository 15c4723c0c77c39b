/*
 * Mutable description of one options row. It only stores what the list should draw and does no
 * drawing or checking itself.
 */
package com.dorvizo.employee.main.modle.bean.my;

/**
 * One row of the "My" options list: title, icon, optional content, more arrow and switch.
 */
public class MyOptionBean {
    private String title;
    /**
     * titleColor, icon and contentColor are plain ints that stay 0 until set; nothing here checks
     * them.
     */
    private int titleColor;
    private int icon;
    private String content;
    private int contentColor;
    private int type;
    /**
     * Booleans default to false, so a row shows no arrow and no switch unless told to.
     */
    private boolean showMore;
    private boolean showButton;
    /**
     * Kept apart from showButton, which decides whether a switch is there; this field holds
     * whether that switch is on, and only the setters change it.
     */
    private boolean buttonOpen;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentColor() {
        return contentColor;
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public boolean isButtonOpen() {
        return buttonOpen;
    }

    public void setButtonOpen(boolean buttonOpen) {
        this.buttonOpen = buttonOpen;
    }
}
