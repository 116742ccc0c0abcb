/*
 * Checks the built-in host lists: the size and key entries of the default and protocol lists, and
 * that every list in HOSTS for four regions uses https.
 */
package com.valrovan.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class HostListTest {
    @Test
    public void defaultIsCnAndProtocolIsTheReviewHosts() {
        List<HostList.Host> cn = HostList.getDefault();
        assertEquals(4, cn.size());
        assertEquals("https://api2.primary.example", cn.get(0).url);
        assertEquals("api.sdk2.origin.example", cn.get(3).lnHost);
        assertEquals(15, cn.get(3).timeout);

        List<HostList.Host> protocol = HostList.getProtocolHost();
        assertEquals(3, protocol.size());
        assertEquals("https://api1.primary.example", protocol.get(0).url);
        assertEquals("api1.origin.example", protocol.get(1).lnHost);

        // the live lists fall back to an IP with lnHost: that request goes out encrypted as well
        for (String region : new String[]{"protocol", "cn", "zh-tw-ln", "tw_sp"}) {
            // HOSTS.get gives null for a region that is not there, and the loop would then throw
            // NullPointerException, so all four keys must exist.
            for (HostList.Host host : HostList.HOSTS.get(region)) {
                // The URL is the failure message, so a failure names the host that broke the rule.
                assertTrue(host.url, host.url.startsWith("https://"));
            }
        }
    }
}
