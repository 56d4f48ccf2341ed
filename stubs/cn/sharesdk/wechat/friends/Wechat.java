// Stand-in for ShareSDK's Wechat platform name (see cn/sharesdk/framework/ShareSDK.java).
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
