/*
 * Application subclass that initialises the xUtils library with the application context at
 * startup.
 */
package torrivo.ccbt;

import android.app.Application;

import org.xutils.x;

public class CcbtApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
	}
}
