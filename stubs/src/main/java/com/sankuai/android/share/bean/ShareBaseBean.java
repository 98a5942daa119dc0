// Stand-in for the share SDK's bean (com.sankuai.android.share.bean): what a share carries.
package com.sankuai.android.share.bean;

import java.io.Serializable;

public class ShareBaseBean implements Serializable {
    public String title;
    public String content;
    public String url;
    public String shortUrl;
    public String imgUrl;
    public boolean localImage;
    public String passwordUrl;
    public String miniProgramId;
    public String miniProgramPath;
    public String appshare;
    public String bg;
    public String bu;
    public String cid;

    public ShareBaseBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public ShareBaseBean(String title, String content, String url, String imgUrl) {
        this(title, content);
        this.url = url;
        this.imgUrl = imgUrl;
    }

    public String getTitle() { return title; }
    /** The title a share channel shows; the bean keeps one title for every channel. */
    public String getTitle(Enum<?> channel) { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getShortUrl() { return shortUrl; }
    public boolean hasShortUrl() { return shortUrl != null && !shortUrl.isEmpty(); }
    public void setShortUrl(String shortUrl) { this.shortUrl = shortUrl; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public boolean isLocalImage() { return localImage; }
    public void setLocalImage(boolean localImage) { this.localImage = localImage; }
    public String getPasswordUrl() { return passwordUrl; }
    public void setPasswordUrl(String passwordUrl) { this.passwordUrl = passwordUrl; }
    public String getMiniProgramId() { return miniProgramId; }
    public void setMiniProgramId(String miniProgramId) { this.miniProgramId = miniProgramId; }
    public String getMiniProgramPath() { return miniProgramPath; }
    public void setMiniProgramPath(String miniProgramPath) { this.miniProgramPath = miniProgramPath; }
    public String getAppshare() { return appshare; }
    public void setAppshare(String appshare) { this.appshare = appshare; }
    public String getBg() { return bg; }
    public String getBu() { return bu; }
    public String getCid() { return cid; }
}
