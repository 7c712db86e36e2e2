package app.task;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetryInterceptor implements Interceptor {
        /**
         * Proceeds with the chain's request, retrying failed attempts up to three times.
         *
         * @param chain the chain that proceeds from the request to a response.
         * @return the final response.
         */
        @Override
        public final Response intercept(final Interceptor.Chain chain) throws IOException {
            final Request request = chain.request();
            int retryNum = 0;
            Response response = null;

            // retryNum is raised before each attempt, so attempts run as 1, 2 and 3. The third
            // failure is rethrown: at most three calls, with waits of 1 s and 2 s between them.
            while (retryNum++ <= 3) {
                try {
                    response = chain.proceed(request);
                    return response;
                } catch (final Exception e) {
                    // A cancelled call is rethrown at once and never retried.
                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                        throw e;
                    }
                    if (retryNum >= 3) {
                        throw e;
                    }
                    final int sleep = retryNum * 1000;
                    try {
                        Thread.sleep(sleep);
                    } catch (final InterruptedException ex) {
                        // An interrupted wait ends the retries as an unchecked exception.
                        throw new RuntimeException(ex);
                    }
                }
            }

            return response;
        }

    public RetryInterceptor(final XmlFetcher client) {
        this.client = client;
    }

    public final XmlFetcher client;
}
