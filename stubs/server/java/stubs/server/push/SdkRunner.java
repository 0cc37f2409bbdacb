package stubs.server.push;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for code that uses Apache HttpClient 4.5 (com.quasatia.sdk's contact sync and
 * message upload): org.apache.http is loaded from the class path, not from the sandbox, whose
 * android-all jar carries a few old org.apache.http.conn classes that do not fit HttpClient 4.5
 * (the class path must then list httpclient, httpcore and httpmime before android-all).
 */
public class SdkRunner extends RobolectricTestRunner {

    public SdkRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
