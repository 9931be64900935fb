/*
 * Integer codes from 1 to 21, one per kind of event or request exchanged with the game.
 */
package com.talveto.flowertown.add;

/**
 * 发给游戏的事件编号，见 MainActivity.jsEvent
 */
public class AdCode {
    /**
     * Each constant has a distinct number, and callers pass these numbers to MainActivity.jsEvent.
     * AlipayManager, for example, sends PayAndroid as 16. Changing a value changes the number that
     * is sent.
     */
    public static final int RewardVideoAd = 1;
    public static final int SplashAd = 2;
    public static final int FullScreenVideoAd = 3;
    public static final int BannerExpressAd = 4;
    public static final int InteractionAd = 5;
    public static final int LoginWx = 6;
    public static final int LoginQQ = 7;
    public static final int LoginFaceBook = 8;
    public static final int GetSystemInfoSync = 9;
    public static final int GetPackageId = 10;
    public static final int GetUserInfo = 11;
    public static final int LoginGoogle = 12;
    public static final int ShareImage = 13;
    public static final int GetVersionCode = 14;
    public static final int DownloadApk = 15;
    public static final int PayAndroid = 16;
    public static final int RetrieveVisitorAccountId = 17;
    public static final int CopyToClipboard = 18;
    public static final int GetTrackingContext = 19;
    public static final int RequestPermission = 20;
    public static final int GetUniqueIdentifier = 21;
}
