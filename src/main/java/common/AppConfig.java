package common;

/**
 * Settings shared by the app's parts.
 */
public class AppConfig {
    /**
     * The longest side, in pixels, of an image decoded for a video. MainActivity caps it at 500 on
     * screens narrower than 1080 pixels.
     */
    public static int maxImageSize = 1080;
}
