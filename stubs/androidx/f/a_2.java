// Stand-in for the multidex installer that GameApplication calls before attaching its base context
// (androidx.multidex's MultiDex.install under the name the code uses). With minSdk 21 the platform
// has already loaded every dex, so there is nothing to install.
package androidx.f;

import android.content.Context;

public class a_2 {
    public static void a(Context base) {
    }
}
