package pl.evsavia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
