/*
 * Resolves host names for OkHttp through an ordered list of fallback resolvers and keeps each
 * answer in memory for a randomized lifetime. lookup first serves pinned addresses, then an
 * unexpired cache entry, and only then asks the resolvers in turn, caching the first success. The
 * cache is a ConcurrentHashMap shared by all callers, so two threads that miss at once may both
 * resolve, and the later put wins.
 */
package app.task;

import android.os.SystemClock;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class CachingDns implements Dns {
    /**
     * An entry is replaced on a later lookup of the same host but is never removed.
     */
    public final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<>();
    public final long maxTtlSeconds;
    public final long minTtlSeconds;
    public final Map<String, List<String>> pinnedHosts;
    public final Random random = new Random();
    public final List<Dns> resolvers;

    public static final class CacheEntry {
        public final List<InetAddress> addresses;
        /**
         * Deadline in SystemClock.elapsedRealtime milliseconds, which keep counting through sleep
         * and ignore wall-clock changes.
         */
        public final long expiresAt;

        public CacheEntry(List<InetAddress> addresses, long expiresAt) {
            this.addresses = addresses;
            this.expiresAt = expiresAt;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && CacheEntry.class == obj.getClass()) {
                CacheEntry cacheEntry = (CacheEntry) obj;
                return this.expiresAt == cacheEntry.expiresAt && Objects.equals(this.addresses, cacheEntry.addresses);
            } else {
                return false;
            }
        }

        @Override
        public final int hashCode() {
            return Objects.hash(new Object[]{this.addresses, Long.valueOf(this.expiresAt)});
        }
    }

    public CachingDns(List<Dns> resolvers) {
        this.resolvers = resolvers;
        this.minTtlSeconds = 15;
        this.maxTtlSeconds = 300;
        // Always empty with this constructor, so the pinned branch in lookup is never taken.
        this.pinnedHosts = Collections.emptyMap();
    }

    @Override
    public final List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (this.pinnedHosts.containsKey(hostname)) {
            List<String> pinned = this.pinnedHosts.get(hostname);
            if (pinned != null) {
                List<InetAddress> addresses = new ArrayList<>();
                for (String address : pinned) {
                    try {
                        addresses.add(InetAddress.getByName(address));
                    } catch (UnknownHostException e) {
                        try {
                            // initCause returns the exception as a Throwable, and the catch below
                            // wraps it, so a bad pinned address surfaces as a RuntimeException.
                            throw new UnknownHostException("Invalid pinned IP address for " + hostname).initCause(e);
                        } catch (Throwable invalid) {
                            throw new RuntimeException(invalid);
                        }
                    }
                }
                return addresses;
            }
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        CacheEntry cacheEntry = this.cache.get(hostname);
        // The comparison is strict, so an entry is stale at the exact millisecond it expires.
        if (cacheEntry != null && cacheEntry.expiresAt > elapsedRealtime) {
            return cacheEntry.addresses;
        }
        Throwable lastError = null;
        for (Dns resolver : this.resolvers) {
            try {
                List<InetAddress> addresses = resolver.lookup(hostname);
                // With the 15 and 300 second bounds this is nextInt(286), giving 0 to 285, so
                // lifetimes run from 15 to 300 seconds inclusive. A draw of 45 gives 60 s, which
                // expires 60000 ms after the time read above.
                int randomSeconds = this.random.nextInt((int) ((this.maxTtlSeconds - this.minTtlSeconds) + 1));
                long lifetimeMillis = (this.minTtlSeconds + ((long) randomSeconds)) * 1000;
                this.cache.put(hostname, new CacheEntry(addresses, elapsedRealtime + lifetimeMillis));
                return addresses;
            } catch (Throwable e) {
                lastError = e;
            }
        }
        UnknownHostException unknownHostException = new UnknownHostException("DNS failed for " + hostname);
        // The cause is the last resolver's error, or null if the resolver list was empty.
        unknownHostException.initCause(lastError);
        throw unknownHostException;
    }
}
