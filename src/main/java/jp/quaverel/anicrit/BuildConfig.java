package jp.quaverel.anicrit;

public final class BuildConfig {

    /**
     * Debug build.
     */
    public static final boolean DEBUG = true;

}
