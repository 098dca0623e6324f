/*
 * Serializable holder for a popup push: texts, link, button, coupon and images, plus package
 * install flags. It only has fields, which are filled and read elsewhere.
 */
package com.ha.mobi.data;

import java.io.Serializable;

public class PopupPushData implements Serializable {
    public String idx;
    public String title;
    public String contents;
    public String link;
    public String button;
    public String coupon;
    public String background;
    public String icon;
    public String buttonAction;
    public String type;
    public String packageName;
    public boolean isInstalled;         // 설치되어있는지
    public boolean isInstalledOnce;
    public boolean copyButton;

}
