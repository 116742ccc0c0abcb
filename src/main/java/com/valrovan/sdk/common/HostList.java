/*
 * Builds a fixed table, once when the class loads, that maps string keys to ordered lists of Host
 * endpoints, then serves lookups from it. Each Host carries a URL, a timeout value and an lnHost;
 * lnHost is empty unless the URL names a raw IP address, in which case it holds a host name.
 * getDefault and getProtocolHost read the "cn" and "protocol" entries of the same shared map.
 * Callers receive the stored lists themselves, so any change they make is seen by every later
 * caller.
 */
package com.valrovan.sdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 域名配置
 * <br>
 */
public class HostList {
    /**
     * Filled only by the static block below. Each list keeps its insertion order, so index 0 is
     * always the first URL written for that key. A lookup with an unknown key returns null, not an
     * empty list.
     */
    public static final Map<String, List<Host>> HOSTS = new HashMap<>();
    static {
        //提审服
        List<Host> hostList = new ArrayList<>();
        hostList.add(new Host("https://api1.primary.example", 15, ""));
        // An IP-based URL is paired with a host name in lnHost; entries with a domain URL pass an
        // empty string instead.
        hostList.add(new Host("https://203.0.113.10", 15, "api1.origin.example"));
        hostList.add(new Host("https://api1.backup.example", 15, ""));
        HOSTS.put("protocol", hostList);
        //正式服
        List<Host> hostList1 = new ArrayList<>();
        hostList1.add(new Host("https://api2.primary.example", 15, ""));
        hostList1.add(new Host("https://203.0.113.10", 15, "api2.origin.example"));
        hostList1.add(new Host("https://api2.backup.example", 15, ""));
        // Same IP address as the second "cn" entry but a different lnHost, so these two entries
        // differ only in that field. This makes the "cn" list four entries long, against three for
        // "protocol".
        hostList1.add(new Host("https://203.0.113.10", 15, "api.sdk2.origin.example"));
        HOSTS.put("cn", hostList1);
        //调试服
        List<Host> hostList2 = new ArrayList<>();
        hostList2.add(new Host("http://api2.primary.example", 15, ""));
        HOSTS.put("cn-debug", hostList2);
        //香港服
        List<Host> hostList3 = new ArrayList<>();
        hostList3.add(new Host("https://sdk402.origin.example", 15,""));
        hostList3.add(new Host("https://sdk402.origin.example", 15,""));
        hostList3.add(new Host("https://sdk402.origin.example", 15,""));
        HOSTS.put("zh-xm", hostList3);
        //台湾服
        List<Host> hostList4 = new ArrayList<>();
        hostList4.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList4.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList4.add(new Host("https://sdk402.origin.example", 15, ""));
        HOSTS.put("zh-tw", hostList4);
        //英文服
        List<Host> hostList5 = new ArrayList<>();
        hostList5.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList5.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList5.add(new Host("https://sdk402.origin.example", 15, ""));
        HOSTS.put("en-xm", hostList5);
        //美国服
        List<Host> hostList6 = new ArrayList<>();
        hostList6.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList6.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList6.add(new Host("https://sdk402.origin.example", 15, ""));
        HOSTS.put("en-us", hostList6);
        //越南
        List<Host> hostList10 = new ArrayList<>();
        hostList10.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList10.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList10.add(new Host("https://sdk402.origin.example", 15, ""));
        HOSTS.put("vi-vn", hostList10);
        // This "zh-tw-ln" list has no label of its own. It differs from the "zh-tw" list only in
        // its middle entry, which uses an IP URL with lnHost set.
        List<Host> hostList7 = new ArrayList<>();
        hostList7.add(new Host("https://sdk402.origin.example", 15, ""));
        hostList7.add(new Host("https://203.0.113.20", 15, "sdk402.origin.example"));
        hostList7.add(new Host("https://sdk402.origin.example", 15, ""));
        HOSTS.put("zh-tw-ln", hostList7);
        //9s
        List<Host> hostList8 = new ArrayList<>();
        hostList8.add(new Host("https://sdk402.partner.example", 15, ""));
        hostList8.add(new Host("https://sdk402.partner.example", 15, ""));
        hostList8.add(new Host("https://sdk402.partner.example", 15, ""));
        HOSTS.put("tw-9s", hostList8);
        //sy8
        List<Host> hostList9 = new ArrayList<>();
        hostList9.add(new Host("https://shapi2.mirror.example", 15,""));
        hostList9.add(new Host("https://shapi2.mirror.example", 15,""));
        hostList9.add(new Host("https://shapi2.mirror.example", 15,""));
        HOSTS.put("sy8", hostList9);
        //IP直连测试，lnHost为对应域名
        List<Host> hostList17 = new ArrayList<>();
        // Plain http to an IP address, with lnHost giving the host name that address stands for.
        hostList17.add(new Host("http://203.0.113.30", 15,"api.sdk2.origin.example"));
        HOSTS.put("ip_test", hostList17);
        //测试服
        List<Host> hostList14 = new ArrayList<>();
        hostList14.add(new Host("https://test-api2.primary.example", 15,""));
        HOSTS.put("test_host", hostList14);
        List<Host> hostList11 = new ArrayList<>();
        hostList11.add(new Host("https://sdk402.origin.example", 15,""));
        hostList11.add(new Host("https://203.0.113.20", 15,"sdk402.origin.example"));
        HOSTS.put("tw_sp", hostList11);
        //第三方服务包
        List<Host> hostList12 = new ArrayList<>();
        hostList12.add(new Host("https://api2.thirdparty.example", 15,""));
        HOSTS.put("non_ln", hostList12);
        List<Host> hostList16 = new ArrayList<>();
        hostList16.add(new Host("http://api2.primary.example", 15,""));
        HOSTS.put("yfb", hostList16);
    }

    /**
     * Returns the four-entry "cn" list from the shared map, not a copy.
     */
    public static final List<Host> getDefault() {
        return HOSTS.get("cn");
    }

    /**
     * Returns the three-entry "protocol" list from the shared map. Like getDefault, this never
     * returns null, because the static block always adds that key.
     */
    public static final List<Host> getProtocolHost() {
        return HOSTS.get("protocol");
    }

    /**
     * Mutable holder with public fields and no checks. An empty lnHost is the table's marker for
     * "no separate host name".
     */
    public static class Host {
        public String url;
        public int timeout;
        public String lnHost;

        /**
         * Stores the arguments as given. The table passes 15 as every timeout and either a host
         * name or an empty string as lnHost.
         */
        public Host(String url, int timeout,String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }
}
