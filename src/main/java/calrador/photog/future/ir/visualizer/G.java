/*
 * Application subclass that stores itself in a static field when the process starts, installs
 * MultiDex before any other setup, configures the Adivery SDK with appId and logs a marker with
 * the current epoch milliseconds. Other code reaches it through getInstance, or through
 * Companion.getInstance, which fails instead of returning null.
 */
package calrador.photog.future.ir.visualizer;

import android.content.Context;

import com.adivery.sdk.Adivery;

import java.util.Objects;

import logging.Logger;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public final class G extends MultiDexApplication
{
	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {
		}

		public final G getInstance() {
			// Throws NullPointerException if called before onCreate has stored the instance.
			return Objects.requireNonNull(G.getInstance());
		}
	}

	private static G instance;
	private static String appId = "YOUR_ADIVERY_APP_ID";

	public static final G getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		// Stored before super.onCreate, so anything it triggers can already call getInstance.
		instance = this;
		super.onCreate();
		Adivery.configure(this, appId);

		Logger.INSTANCE.log(" jdoe " + new java.util.Date().getTime());
	}


}
