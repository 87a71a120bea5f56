package video.reface.apz;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "video.reface.apz";
    public static final String BUILD_TYPE = "debug";
}
