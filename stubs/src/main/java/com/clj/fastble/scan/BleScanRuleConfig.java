/* Stand-in for FastBle's BleScanRuleConfig (not served by any registry): which device names a scan reports and how long it may run. */
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    private String[] names;
    private boolean fuzzy;
    private long scanTimeOut = 10000;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /** 名字合规则: fuzzy 时包含即可, 否则须相同; 没给名字时都合 */
    public boolean matches(String name) {
        if (names == null || names.length == 0) {
            return true;
        }
        for (String n : names) {
            if (name != null && (fuzzy ? name.contains(n) : name.equals(n))) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {

        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.names = names;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
