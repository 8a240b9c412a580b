/*
 * Application subclass that adds no fields or methods.
 */
package in.elviren.bsnlhrstv;

import android.app.Application;

public class BSNLHRSTV extends Application {
	
}
