package prirevia.android.product.routeraqualite2;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
