package hu.branerix.android.magazin.tablamagazin;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
