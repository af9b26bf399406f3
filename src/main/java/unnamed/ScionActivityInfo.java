/*
 * Parcelable value that identifies an activity by an int id, its class name and its Intent.
 * fromActivity fills the id from the activity's hashCode. equals compares all three fields, while
 * hashCode uses only the id. writeToParcel writes three numbered fields between a begin and a
 * finish header call. CREATOR is a ParcelableCreatorDispatcher built with byte 23.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import j$.util.Objects;

public final class ScionActivityInfo extends AbstractParcelable {

	public final int taskId;
	public final String className;
	public final Intent intent;
	public static final Parcelable.Creator<ScionActivityInfo> CREATOR;

	static {
		CREATOR = new ParcelableCreatorDispatcher((byte)23);
	}

	public ScionActivityInfo(int taskId, String str, Intent intent) {
		this.taskId = taskId;
		this.className = str;
		this.intent = intent;
	}

	public static ScionActivityInfo fromActivity(Activity activity) {
		// taskId receives activity.hashCode() here; getCanonicalName can be null for local or
		// anonymous activity classes.
		return new ScionActivityInfo(activity.hashCode(), activity.getClass().getCanonicalName(), activity.getIntent());
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ScionActivityInfo)) {
			return false;
		}
		ScionActivityInfo scionActivityInfo = (ScionActivityInfo)obj;
		return taskId == scionActivityInfo.taskId && Objects.equals(className, scionActivityInfo.className) && Objects.equals(intent, scionActivityInfo.intent);
	}

	@Override
	public final int hashCode() {
		// Consistent with equals, because equal instances always share taskId.
		return taskId;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {

		int start = ParcelWriter.beginObjectHeader(20293, out);
		// Field 1 is declared with a size of 4, matching the single writeInt that follows.
		ParcelWriter.writeHeader(out, 1, 4);
		out.writeInt(taskId);
		ParcelWriter.writeString(out, 2, className, false);
		ParcelWriter.writeParcelable(out, 3, intent, flags, false);
		// The finish call takes the start value returned above, so the two header calls must stay
		// paired around the field writes.
		ParcelWriter.finishObjectHeader(start, out);

	}
}
