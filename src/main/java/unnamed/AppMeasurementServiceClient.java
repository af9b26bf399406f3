/*
 * Client side of a binder interface for measurement calls. Every method except
 * setDataCollectionEnabled packs its arguments into a Parcel from obtainData and hands it to
 * transact with a fixed integer code. Strings and longs are written directly, and booleans go in
 * as ints. Bundles and other parcelables go through ParcelUtils.writeParcelable, and callbacks or
 * wrappers through ParcelUtils.writeInterface. No method returns a value: anything the service
 * answers comes back through the EventCallback, BatchUploadCallback or listener objects passed in.
 * The write order and the code together form the contract with the receiving service, so both must
 * change together.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class AppMeasurementServiceClient extends AidlProxyBase implements AppMeasurementInterface {

	/**
	 * Passes the binder, string and byte straight to AidlProxyBase; this class adds no state of
	 * its own.
	 */
	public AppMeasurementServiceClient(IBinder iBinder, String str, byte b) {
		super(iBinder, str, b);
	}

	@Override
	public final void setDataCollectionEnabled(boolean z) {
		throw null;
	}

	@Override
	public final void beginAdUnitExposure(String str, long j) {
		// Each call follows one pattern: take a parcel from obtainData, write the arguments in
		// declaration order, then call transact with a fixed code, here 23. The receiver reads
		// fields by position, so reordering the writes or changing the code breaks the call.
		Parcel data = obtainData();
		data.writeString(str);
		data.writeLong(j);
		transact(23, data);
	}

	@Override
	public final void clearConditionalUserProperty(String str, String str2, Bundle bundle) {
		Parcel data = obtainData();
		data.writeString(str);
		data.writeString(str2);
		// The Bundle is written through ParcelUtils rather than directly on the Parcel, and comes
		// after both strings.
		ParcelUtils.writeParcelable(data, bundle);
		transact(9, data);
	}

	@Override
	public final void endAdUnitExposure(String str, long j) {
		Parcel data = obtainData();
		// Same string-then-long layout as beginAdUnitExposure; only the code, 24 instead of 23,
		// tells the two apart.
		data.writeString(str);
		data.writeLong(j);
		transact(24, data);
	}

	@Override
	public final void generateEventId(EventCallback cVar) {
		Parcel data = obtainData();
		// The callback is written as a binder interface, so the result arrives later through
		// EventCallback rather than as a return value.
		ParcelUtils.writeInterface(data, cVar);
		transact(22, data);
	}

	@Override
	public final void getCachedAppInstanceId(EventCallback cVar) {
		Parcel data = obtainData();
		ParcelUtils.writeInterface(data, cVar);
		transact(19, data);
	}

	@Override
	public final void getConditionalUserProperties(String str, String str2, EventCallback cVar) {
		Parcel data = obtainData();
		data.writeString(str);
		data.writeString(str2);
		// The callback is written last, after both strings.
		ParcelUtils.writeInterface(data, cVar);
		transact(10, data);
	}

	@Override
	public final void getCurrentScreenClass(EventCallback cVar) {
		Parcel data = obtainData();
		ParcelUtils.writeInterface(data, cVar);
		transact(17, data);
	}

	@Override
	public final void getCurrentScreenName(EventCallback cVar) {
		Parcel data = obtainData();
		ParcelUtils.writeInterface(data, cVar);
		transact(16, data);
	}

	@Override
	public final void getGmpAppId(EventCallback cVar) {
		Parcel data = obtainData();
		ParcelUtils.writeInterface(data, cVar);
		transact(21, data);
	}

	@Override
	public final void getMaxUserProperties(String str, EventCallback cVar) {
		Parcel data = obtainData();
		data.writeString(str);
		ParcelUtils.writeInterface(data, cVar);
		transact(6, data);
	}

	@Override
	public final void getUserProperties(String str, String str2, boolean z, EventCallback cVar) {
		Parcel data = obtainData();
		data.writeString(str);
		data.writeString(str2);
		ClassLoader classLoader = ParcelUtils.classLoader;
		// The boolean is sent as an int, so true becomes 1 and false becomes 0, and it sits
		// between the strings and the callback.
		data.writeInt(z ? 1 : 0);
		ParcelUtils.writeInterface(data, cVar);
		transact(5, data);
	}

	@Override
	public final void initialize(ObjectWrapper c0, ParcelableValue parcelableValue, long j) {
		Parcel data = obtainData();
		// The wrapper goes in as an interface, then the parcelable value, then the long.
		ParcelUtils.writeInterface(data, c0);
		ParcelUtils.writeParcelable(data, parcelableValue);
		data.writeLong(j);
		transact(1, data);
	}

	@Override
	public final void initializeWithElapsedTime(ObjectWrapper c0, ParcelableValue parcelableValue, long j, long j2) {
		Parcel data = obtainData();
		ParcelUtils.writeInterface(data, c0);
		ParcelUtils.writeParcelable(data, parcelableValue);
		data.writeLong(j);
		// A second long follows the one initialize sends; apart from that and code 60 instead of
		// 1, the layout matches initialize.
		data.writeLong(j2);
		transact(60, data);
	}

	@Override
	public final void logEventWithElapsedTime(String str, String str2, Bundle bundle, boolean z, boolean z2, long j, long j2) {
		Parcel data = obtainData();
		data.writeString(str);
		data.writeString(str2);
		ParcelUtils.writeParcelable(data, bundle);
		// Booleans travel as ints here too, so true is written as 1.
		data.writeInt(z ? 1 : 0);
		data.writeInt(1);
		data.writeLong(j);
		data.writeLong(j2);
		transact(59, data);
	}

	@Override
	public final void logHealthData(int i, String str, ObjectWrapper c0, ObjectWrapper c02, ObjectWrapper c03) {
		Parcel data = obtainData();
		data.writeInt(5);
		data.writeString("Error with data collection. Data lost.");
		ParcelUtils.writeInterface(data, c0);
		ParcelUtils.writeInterface(data, c02);
		ParcelUtils.writeInterface(data, c03);
		transact(33, data);
	}

	@Override
	public final void onActivityCreatedByScionActivityInfo(ScionActivityInfo scionActivityInfo, Bundle bundle, long j) {
		Parcel data = obtainData();
		// Every activity lifecycle call writes the ScionActivityInfo first and a long last; only
		// the code differs: 51 started, 52 stopped, 53 created, 54 destroyed, 55 paused and 56
		// resumed. Created also writes its Bundle between the two.
		ParcelUtils.writeParcelable(data, scionActivityInfo);
		ParcelUtils.writeParcelable(data, bundle);
		data.writeLong(j);
		transact(53, data);
	}

	@Override
	public final void onActivityDestroyedByScionActivityInfo(ScionActivityInfo scionActivityInfo, long j) {
		Parcel data = obtainData();
		ParcelUtils.writeParcelable(data, scionActivityInfo);
		data.writeLong(j);
		transact(54, data);
	}

	@Override
	public final void onActivityPausedByScionActivityInfo(ScionActivityInfo scionActivityInfo, long j) {
		Parcel data = obtainData();
		ParcelUtils.writeParcelable(data, scionActivityInfo);
		data.writeLong(j);
		transact(55, data);
	}

	@Override
	public final void onActivityResumedByScionActivityInfo(ScionActivityInfo scionActivityInfo, long j) {
		Parcel data = obtainData();
		ParcelUtils.writeParcelable(data, scionActivityInfo);
		data.writeLong(j);
		transact(56, data);
	}

	@Override
	public final void onActivitySaveInstanceStateByScionActivityInfo(ScionActivityInfo scionActivityInfo, EventCallback cVar, long j) {
		Parcel data = obtainData();
		ParcelUtils.writeParcelable(data, scionActivityInfo);
		// Unlike the other lifecycle calls, a callback sits between the activity info and the
		// long.
		ParcelUtils.writeInterface(data, cVar);
		data.writeLong(j);
		transact(57, data);
	}

	@Override
	public final void onActivityStartedByScionActivityInfo(ScionActivityInfo scionActivityInfo, long j) {
		Parcel data = obtainData();
		ParcelUtils.writeParcelable(data, scionActivityInfo);
		data.writeLong(j);
		transact(51, data);
	}

	@Override
	public final void onActivityStoppedByScionActivityInfo(ScionActivityInfo scionActivityInfo, long j) {
		Parcel data = obtainData();
		ParcelUtils.writeParcelable(data, scionActivityInfo);
		data.writeLong(j);
		transact(52, data);
	}

	@Override
	public final void registerOnMeasurementEventListener(MeasurementEventListener measurementEventListener) {
		Parcel data = obtainData();
		// The listener is passed as a binder interface so the other side can call back into it.
		ParcelUtils.writeInterface(data, measurementEventListener);
		transact(35, data);
	}

	@Override
	public final void resetAnalyticsData(long j) {
		Parcel data = obtainData();
		data.writeLong(j);
		transact(12, data);
	}

	@Override
	public final void resetAnalyticsDataWithElapsedTime(long j, long j2) {
		Parcel data = obtainData();
		data.writeLong(j);
		// Like resetAnalyticsData with a second long appended, sent with code 61 instead of 12.
		data.writeLong(j2);
		transact(61, data);
	}

	@Override
	public final void retrieveAndUploadBatches(BatchUploadCallback cVar) {
		Parcel data = obtainData();
		ParcelUtils.writeInterface(data, cVar);
		transact(58, data);
	}

	@Override
	public final void setConditionalUserProperty(Bundle bundle, long j) {
		Parcel data = obtainData();
		// Bundle first, then the long; setConsentThirdParty uses the same layout with code 45.
		ParcelUtils.writeParcelable(data, bundle);
		data.writeLong(j);
		transact(8, data);
	}

	@Override
	public final void setConsentThirdParty(Bundle bundle, long j) {
		Parcel data = obtainData();
		ParcelUtils.writeParcelable(data, bundle);
		data.writeLong(j);
		transact(45, data);
	}

	@Override
	public final void setCurrentScreenByScionActivityInfo(ScionActivityInfo scionActivityInfo, String str, String str2, long j) {
		Parcel data = obtainData();
		// Activity info, then both strings, then the long, under code 50.
		ParcelUtils.writeParcelable(data, scionActivityInfo);
		data.writeString(str);
		data.writeString(str2);
		data.writeLong(j);
		transact(50, data);
	}

	@Override
	public final void setMeasurementEnabled(boolean z, long j) {
		Parcel data = obtainData();
		ClassLoader classLoader = ParcelUtils.classLoader;
		// Sent as 1 for enabled or 0 for disabled, followed by the long.
		data.writeInt(z ? 1 : 0);
		data.writeLong(j);
		transact(11, data);
	}

	@Override
	public final void setUserId(String str, long j) {
		Parcel data = obtainData();
		data.writeString(str);
		data.writeLong(j);
		transact(7, data);
	}
}
