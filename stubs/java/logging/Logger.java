/*
 * Stand-in for the billing library's logger: a(...) logs its parts, joined, while a is set.
 */
package logging;

import android.util.Log;

public class Logger {
    public static boolean a;

    public static void a(Object... parts) {
        if (!a)
            return;
        StringBuilder sb = new StringBuilder();
        for (Object part : parts)
            sb.append(part);
        Log.d("Billing", sb.toString());
    }
}
