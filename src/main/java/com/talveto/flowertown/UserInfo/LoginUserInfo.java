/*
 * A single shared holder for the logged-in user's fields; callers fill and read the public fields
 * through the one static instance.
 */
package com.talveto.flowertown.UserInfo;

/**
 * 登录用户信息，WeChatManager 填写后用 JsonUtil 发给游戏
 */
public class LoginUserInfo {
    public String h5game_openid;
    public String h5sdk_sessionid;
    public String nickName;
    public int gender;
    public String province;
    public String city;
    public String country;
    public String avatarUrl;

    /**
     * Created eagerly when the class loads, so getLoginUserInfo never returns null and every
     * caller gets the same object.
     */
    private static final LoginUserInfo instance = new LoginUserInfo();

    public static LoginUserInfo getLoginUserInfo() {
        return instance;
    }
}
