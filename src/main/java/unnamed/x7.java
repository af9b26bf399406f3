/*
 * An abstract contract that turns an input into an Intent, and a returned Intent plus result code
 * into output. getSynchronousResult returns null unless a subclass overrides it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public abstract class x7 {
    public abstract Intent createIntent(Object obj);

    public abstract Object parseResult(Intent intent, int resultCode);

    public z19 getSynchronousResult(Context context, Object input) {
        return null;
    }
}
