/*
 * Builds an OkHttp DnsOverHttps resolver whose own HTTPS client never needs system DNS to reach
 * the endpoint. The bootstrap addresses come from the given IP strings, or from loopback when the
 * override property is set.
 */
package app.task;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

/**
 * Builds a DNS-over-HTTPS resolver for the given endpoint. The endpoint host is resolved only from
 * the given bootstrap IPs. When the system property "doh.url" is set, that URL is used instead,
 * bootstrapped from 127.0.0.1 and allowed to resolve private addresses.
 */
public final class DohClientFactory {

    public static DnsOverHttps createDohClient(List<String> ips, String url) {
        String overrideUrl = System.getProperty("doh.url");
        // With the override set, both arguments from the caller are ignored.
        if (overrideUrl != null) {
            url = overrideUrl;
            ips = Collections.singletonList("127.0.0.1");
        }
        // The same address list feeds the bootstrap client's resolver and bootstrapDnsHosts.
        List addresses = (List) ips.stream().map(new HostResolver()).collect(Collectors.toList());
        OkHttpClient bootstrapClient = new OkHttpClient.Builder().dns(new StaticListResolver(addresses)).build();
        DnsOverHttps.Builder builder = new DnsOverHttps.Builder()
                .client(bootstrapClient)
                .url(HttpUrl.get(url))
                .bootstrapDnsHosts(addresses);
        if (overrideUrl != null) {
            // Without this, DnsOverHttps drops private addresses from its answers, which a local
            // override endpoint would need.
            builder.resolvePrivateAddresses(true);
        }
        return builder.build();
    }
}
