/*
 * Single-method factory that builds a CastLogDispatcher from a name, extractor parameters and load
 * parameters.
 */
package unnamed;

public interface MediaSourceFactory {
    CastLogDispatcher create(String name, ExtractorParams extractorParams, LoadParams loadParams);
}
