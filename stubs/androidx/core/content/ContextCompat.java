/*
 * Stand-in for androidx.core.content.ContextCompat (androidx.core:core, served only from
 * Google's Maven repository, not from Maven Central). Only the member the project calls:
 * checkSelfPermission, which asks the context for the permission of this process.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
