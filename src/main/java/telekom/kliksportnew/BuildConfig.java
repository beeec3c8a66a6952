package telekom.kliksportnew;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
