package gr.garrinia.telesilla;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
