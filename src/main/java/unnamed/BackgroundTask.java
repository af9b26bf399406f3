/*
 * Runs one of several background jobs chosen by the tag byte, casting the payload to the type that
 * job expects. Tag 0 rethrows the cause of an ExecutionException as a RuntimeException. Tag 1
 * uploads a feature-usage report through the reporter's sender and stores what was reported. Tag 2
 * hands a StorageTask to ParcelWriter, and tag 3 refreshes a MeasurementHub's trigger store. Any
 * other tag registers a trigger on a MeasurementHub when the app is eligible. A payload of the
 * wrong type fails with ClassCastException at the cast.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

public final class BackgroundTask implements Runnable {
    public final Object payload;
    /**
     * The tag picks the branch in run, and the payload must match the type that branch casts to.
     */
    public final byte tag;

    public BackgroundTask(byte kind, Object obj) {
        this.tag = kind;
        this.payload = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte kind = this.tag;
        Object obj = this.payload;
        switch (kind) {
            case 0:
                throw new RuntimeException(((ExecutionException) obj).getCause());
            case 1:
                FeatureUsageReporter reporter = (FeatureUsageReporter) obj;
                SharedPreferences sharedPreferences = reporter.prefs;
                HashSet hashSet = reporter.detectedFeatures;
                // While no features are detected, nothing is sent, and neither lastReportTime nor
                // the preferences change.
                if (!hashSet.isEmpty()) {
                    HashSet hashSet2 = reporter.reportedFeatures;
                    // Report daily while the feature set changes, otherwise every two days.
                    long interval = true != hashSet2.equals(hashSet) ? 86400000L : 172800000L;
                    long currentTimeMillis = System.currentTimeMillis();
                    long lastReport = reporter.lastReportTime;
                    // A last-report time of zero means nothing has been reported yet, so the first
                    // non-empty set uploads at once. Example: with equal sets and 36 hours
                    // (129600000 ms) elapsed, the gap is below the 172800000 ms interval, so
                    // nothing is sent.
                    if (lastReport == 0 || currentTimeMillis - lastReport >= interval) {
                        FeatureUsageReporter.logger.d("Upload the feature usage report.");
                        MessageBuilder originBuilder = ReportOrigin.newBuilder();
                        String str = FeatureUsageReporter.REPORTER_NAME;
                        // Every setter call is preceded by ensureMutable on the same builder, and
                        // build() runs only after all fields are set.
                        originBuilder.ensureMutable();
                        ((ReportOrigin) originBuilder.instance).setReporterName(str);
                        String str2 = reporter.clientName;
                        originBuilder.ensureMutable();
                        ((ReportOrigin) originBuilder.instance).setClientName(str2);
                        ReportOrigin origin = (ReportOrigin) originBuilder.build();
                        // The detected features are copied into a list in HashSet iteration order,
                        // so the item order in the message is not fixed.
                        ArrayList arrayList = new ArrayList();
                        arrayList.addAll(hashSet);
                        MessageBuilder messageBuilder = ProtoRootMessage.newBuilder();
                        messageBuilder.ensureMutable();
                        ((ProtoRootMessage) messageBuilder.instance).addAllItems(arrayList);
                        messageBuilder.ensureMutable();
                        ((ProtoRootMessage) messageBuilder.instance).setSourceField(origin);
                        ProtoRootMessage protoRootMessage = (ProtoRootMessage) messageBuilder.build();
                        MessageBuilder envelopeBuilder = ReportEnvelope.newBuilder();
                        envelopeBuilder.ensureMutable();
                        ((ReportEnvelope) envelopeBuilder.instance).setPayload(protoRootMessage);
                        ReportEnvelope envelope = (ReportEnvelope) envelopeBuilder.build();
                        reporter.sender.send(envelope, 243);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        // reportedFeatures is the reporter's own set, so replacing its contents
                        // makes the next run compare against what was just sent. When the sets
                        // already match, no keys are migrated.
                        if (!hashSet2.equals(hashSet)) {
                            hashSet2.clear();
                            hashSet2.addAll(hashSet);
                            Iterator it = hashSet2.iterator();
                            while (it.hasNext()) {
                                UsageFeature feature = (UsageFeature) it.next();
                                String featureKey = Integer.toString(feature.number);
                                // For each feature number, the key with the reported prefix is the
                                // source if it already exists, otherwise the key with the detected
                                // prefix. Both keys come from HashCombiner.concat with the prefix
                                // and the number.
                                String sourceKey = HashCombiner.concat("feature_usage_timestamp_reported_feature_", featureKey);
                                if (!sharedPreferences.contains(sourceKey)) {
                                    sourceKey = HashCombiner.concat("feature_usage_timestamp_detected_feature_", featureKey);
                                }
                                String reportedKey = HashCombiner.concat("feature_usage_timestamp_reported_feature_", featureKey);
                                // Only a detected-prefix source is moved: its timestamp is copied
                                // under the reported key and the detected key is removed. A stored
                                // or defaulted zero is dropped, not copied.
                                if (!TextUtils.equals(sourceKey, reportedKey)) {
                                    long timestamp = sharedPreferences.getLong(sourceKey, 0L);
                                    edit.remove(sourceKey);
                                    if (timestamp != 0) {
                                        edit.putLong(reportedKey, timestamp);
                                    }
                                }
                            }
                        }
                        // The in-memory time and the stored preference are updated together.
                        // apply() writes every edit from this run, including the key moves, in one
                        // asynchronous commit.
                        reporter.lastReportTime = currentTimeMillis;
                        edit.putLong("feature_usage_last_report_time", currentTimeMillis).apply();
                    }
                }
                return;
            case 2:
                StorageTask storageTask = (StorageTask) obj;
                try {
                    // Any exception from handling the storage info ends the task without being
                    // rethrown.
                    ParcelWriter.handleStorageInfo(storageTask);
                    return;
                } catch (Exception e) {
                    Log.isLoggable("StorageInfoHandler", 3);
                    return;
                }
            case 3:
                // The payload here is a HubReference. The hub's trigger store is checked before it
                // is updated with the configured trigger value read through get(null).
                MeasurementHub hub = (MeasurementHub) ((HubReference) obj).hub;
                MeasurementHub.checkTriggerStore(hub.triggerStore);
                hub.triggerStore.update((Long) ConfigFlags.triggerValue.get(null));
                return;
            // Every tag other than 0 to 3 lands here, with the payload taken as a MeasurementHub.
            default:
                MeasurementHub measurementHub = (MeasurementHub) obj;
                EligibilityChecker eligibilityChecker = measurementHub.eligibilityChecker;
                TriggerRegistrar triggerRegistrar = measurementHub.triggerRegistrar;
                MeasurementHub.checkEligibilityChecker(eligibilityChecker);
                eligibilityChecker.ensureReady();
                // ensureReady runs before the state is read. Only state 1 proceeds; any other
                // state logs a warning and registers nothing.
                if (eligibilityChecker.eligibilityState() == 1) {
                    MeasurementHub.checkTriggerRegistrar(triggerRegistrar);
                    triggerRegistrar.prepare();
                    // An outstanding pendingJob is cancelled before a fresh RegistrarTask of kind
                    // 3 starts on a new thread, so registration does not block this one.
                    PendingJob pendingJob = triggerRegistrar.pendingJob;
                    if (pendingJob != null) {
                        pendingJob.cancel();
                    }
                    MeasurementHub.checkTriggerRegistrar(triggerRegistrar);
                    RegistrarTask registrarTask = new RegistrarTask(triggerRegistrar, (byte) 3);
                    new Thread(registrarTask).start();
                } else {
                    HubLogger logger = measurementHub.logger;
                    MeasurementHub.checkLogger(logger);
                    logger.warning.log("registerTrigger called but app not eligible");
                }
                return;
        }
    }
}
