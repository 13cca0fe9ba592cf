// Stand-in for the multidex Application that GameApplication extends (androidx.multidex's
// MultiDexApplication under the name the code uses). With minSdk 21 the platform loads every dex
// itself, so a plain Application does the job.
package androidx.f;

import android.app.Application;

public class b_2 extends Application {
}
