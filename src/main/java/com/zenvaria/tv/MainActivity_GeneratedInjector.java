/*
 * Declares the one method that fills the activity's @Inject fields.
 */
package com.zenvaria.tv;

/**
 * The Hilt base class casts its activity component to this type to inject the activity.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
