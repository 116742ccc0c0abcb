package com.valrovan.sdk.common;

import static org.junit.Assert.assertEquals;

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
    }
}
