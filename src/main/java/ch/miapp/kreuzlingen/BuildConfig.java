package ch.miapp.kreuzlingen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
