// Stand-in for the Realtek core SDK's configuration (com.realsil.sdk.core; no registry serves it):
// a plain holder of the settings the app passes to RtkCore.
package com.realsil.sdk.core;

/**
 * Debug and log settings of the Realtek SDK.
 */
public class RtkConfigure {
    final boolean debugEnabled;
    final boolean printLog;
    final String logTag;

    private RtkConfigure(Builder builder) {
        debugEnabled = builder.debugEnabled;
        printLog = builder.printLog;
        logTag = builder.logTag;
    }

    public static class Builder {
        private boolean debugEnabled;
        private boolean printLog;
        private String logTag;

        public Builder debugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder printLog(boolean printLog) {
            this.printLog = printLog;
            return this;
        }

        public Builder logTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public RtkConfigure build() {
            return new RtkConfigure(this);
        }
    }
}
