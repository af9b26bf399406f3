/*
 * Obtains a DataStore for a given name through a property-style delegate and resolves it once, in
 * the constructor, for the given context. The static PROPERTIES array holds the property reference
 * that is passed to the delegate's getValue.
 */
package unnamed;

import android.content.Context;

public final class DataStoreHolder {
	public static final PropertyRef[] PROPERTIES;
	public final String name;
	public final ThreadLocal threadState;
	public final DataStore dataStore;

	static {
		BoundReference reference = new BoundReference(CallableRef.NO_RECEIVER, DataStoreHolder.class, "dataStore",
				"getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
		PROPERTIES = new PropertyRef[]{ReflectionSupport.FACTORY.property1(reference)};
	}

	public DataStoreHolder(Context context, String name) {
		this.name = name;
		threadState = new ThreadLocal<>();
		// The delegate gets two callbacks bound to this holder, so name and threadState are
		// assigned before this line, in case either callback runs during getValue.
		dataStore = (DataStore) IterationMarker.dataStoreDelegate(name,
				new WrappingLambda((byte) 28, new HolderLambda(this, (byte) 0)), new HolderLambda(this, (byte) 1), 8)
			.getValue(context, PROPERTIES[0]);
	}
}
