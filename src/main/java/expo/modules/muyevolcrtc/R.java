package expo.modules.muyevolcrtc;

/**
 * Android 資源常量引用類
 */
public final class R {
    private R() {}; // 防止實例化
}
