/*
 * A ContextWrapper, so calls such as getSystemService go to the base context.
 */
package host;

import android.content.Context;
import android.content.ContextWrapper;

/** The context that the host gives the camera API. */
public class HostContext extends ContextWrapper {
    public HostContext(Context base) {
        super(base);
    }
}
