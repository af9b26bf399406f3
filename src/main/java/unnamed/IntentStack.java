/*
 * Builds an ordered list of activity intents, typically an activity's parent chain, and launches
 * them together as one back stack. addFromComponent fills the list by following parent metadata;
 * startIntents needs at least one intent and launches the whole array in one startActivities call.
 * Iterating visits the stored intents in launch order.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class IntentStack implements Iterable {
    public final Context context;
    public final ArrayList intents = new ArrayList();

    public IntentStack(Context context) {
        this.context = context;
    }

    /**
     * Walks up from componentName through each declared parent. The component itself is not added,
     * only its ancestors.
     */
    public final void addFromComponent(ComponentName componentName) {
        Context context = this.context;
        ArrayList arrayList = this.intents;
        // Every ancestor is inserted at this one fixed position, so each new ancestor lands before
        // those found earlier. If A has parent P and P has parent G, the list gains G then P.
        // Entries already in the list stay ahead of the chain.
        int size = arrayList.size();
        try {
            Intent intent = ApiExceptions.getParentIntent(context, componentName);
            while (intent != null) {
                arrayList.add(size, intent);
                // The loop stops when ApiExceptions.getParentIntent returns null for the current
                // component.
                intent = ApiExceptions.getParentIntent(context, intent.getComponent());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // The failure is logged first and then handed to ErrorHelpers.rethrow. Ancestors
            // inserted before the failure stay in the list.
            ErrorHelpers.rethrow(e);
        }
    }

    public final void startIntents() {
        ArrayList arrayList = this.intents;
        if (!arrayList.isEmpty()) {
            Intent[] intentArr = (Intent[]) arrayList.toArray(new Intent[0]);
            // Flags go on a copy of the first intent, so the Intent held in the list is not
            // changed and a later launch starts from the same list.
            intentArr[0] = new Intent(intentArr[0]).addFlags(268484608);
            this.context.startActivities(intentArr, null);
            return;
        }
        // With an empty list nothing is launched; ExceptionHelpers.throwIllegalStateMessage is
        // called with the message instead.
        ExceptionHelpers.throwIllegalStateMessage("No intents added to TaskStackBuilder; cannot startActivities");
    }

    @Override
    public final Iterator iterator() {
        return this.intents.iterator();
    }
}
