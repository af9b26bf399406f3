/*
 * Declares the one method that fills the application's @Inject fields.
 */
package com.zenvaria.tv;

/**
 * The Hilt base class casts its generated component to this type to inject the application.
 */
public interface ZenvariaApplication_GeneratedInjector {
  void injectZenvariaApplication(ZenvariaApplication zenvariaApplication);
}
