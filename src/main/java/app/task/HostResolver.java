/*
 * Adapts host-name lookup to java.util.function.Function: given a String host, it returns the
 * resolved InetAddress.
 */
package app.task;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.function.Function;

public final class HostResolver implements Function {
    @Override
    public final Object apply(final Object host) {
        final String hostName = (String)host;
        try {
            return InetAddress.getByName(hostName);
        }
        catch (UnknownHostException cause) {
            // Function.apply cannot throw checked exceptions, so an unknown host is rethrown
            // wrapped in a RuntimeException.
            throw new RuntimeException(cause);
        }
    }
}
