// Stand-in for ShareSDK's Platform (see ShareSDK.java).
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private String text, title, titleUrl, imageUrl, url, site, siteUrl, lcUrl;
        private Bitmap imageData;
        private int shareType;

        public String getText() { return text; }
        public void setText(String v) { text = v; }
        public String getTitle() { return title; }
        public void setTitle(String v) { title = v; }
        public String getTitleUrl() { return titleUrl; }
        public void setTitleUrl(String v) { titleUrl = v; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String v) { imageUrl = v; }
        public String getUrl() { return url; }
        public void setUrl(String v) { url = v; }
        public String getSite() { return site; }
        public void setSite(String v) { site = v; }
        public String getSiteUrl() { return siteUrl; }
        public void setSiteUrl(String v) { siteUrl = v; }
        public String getLcUrl() { return lcUrl; }
        public Bitmap getImageData() { return imageData; }
        public void setImageData(Bitmap v) { imageData = v; }
        public int getShareType() { return shareType; }
        public void setShareType(int v) { shareType = v; }
    }

    public static class PlatformDb {
        private final HashMap<String, String> values = new HashMap<>();

        public String get(String key) { return values.get(key); }
        public String getUserName() { return values.get("nickname"); }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public PlatformDb getDb() { return db; }
    public boolean isAuthValid() { return db.get("userID") != null; }
    public PlatformActionListener getPlatformActionListener() { return listener; }
    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    /**
     * Fills the db from the account set through ShareSDK.accounts, or reports onError when none is
     * set; ShareSDK instead fetches the user from the platform itself.
     */
    public void showUser(String account) {
        HashMap<String, Object> user = ShareSDK.accounts.get(name);
        if (user == null) {
            if (listener != null) listener.onError(this, ACTION_USER_INFOR, new Throwable(name + " client is not installed"));
            return;
        }
        for (String key : user.keySet()) db.values.put(key, String.valueOf(user.get(key)));
        if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, new HashMap<>(user));
    }

    /**
     * Ignores params and always reports success at once with an empty map, unlike ShareSDK, which
     * sends the content to the platform.
     */
    public void share(ShareParams params) {
        if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }
}
