// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends), which no registry serves: only the members this app calls.
package cn.sharesdk.wechat.friends;

/** Names the WeChat platform for ShareSDK.getPlatform. */
public class Wechat {

    public static final String NAME = "Wechat";
}
