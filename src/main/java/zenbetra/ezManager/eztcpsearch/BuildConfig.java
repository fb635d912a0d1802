package zenbetra.ezManager.eztcpsearch;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
