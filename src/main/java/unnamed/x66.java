/*
 * An immutable snapshot of one service method's request setup, taken field by field from a
 * MethodBuilder. It holds the service class and Method, the HTTP method and relative URL, the
 * headers, the response converter and handler, the body and encoding flags, the per-parameter
 * handlers, and whether the method is a suspend function.
 */
package unnamed;

import java.lang.reflect.Method;

public final class x66 {
    public final Class serviceClass;
    public final Method method;
    public final ResponseConverter responseConverter;
    public final String httpMethod;
    public final String relativeUrl;
    public final ms2 headers;
    public final ResponseHandler responseHandler;
    public final boolean hasBody;
    public final boolean isFormEncoded;
    public final boolean isMultipart;
    public final s19[] parameterHandlers;
    public final boolean isSuspend;

    public x66(MethodBuilder methodBuilder) {
        this.serviceClass = methodBuilder.serviceClass;
        this.method = methodBuilder.method;
        // The converter comes from the builder's owner, not from the builder itself.
        this.responseConverter = methodBuilder.owner.responseConverter;
        this.httpMethod = methodBuilder.httpMethod;
        this.relativeUrl = methodBuilder.relativeUrl;
        this.headers = methodBuilder.headers;
        this.responseHandler = methodBuilder.responseHandler;
        this.hasBody = methodBuilder.hasBody;
        this.isFormEncoded = methodBuilder.isFormEncoded;
        this.isMultipart = methodBuilder.isMultipart;
        // The builder's array reference is stored as is.
        this.parameterHandlers = methodBuilder.parameterHandlers;
        this.isSuspend = methodBuilder.isSuspend;
    }
}
