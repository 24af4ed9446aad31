// Stand-in for the maker's base Application class (its library is not served): a plain
// android.app.Application that the app's App class extends.
package base.application;

import android.app.Application;

public class BaseApplication extends Application {
}
