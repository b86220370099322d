// Stand-in for the inuker Bluetooth library (not served): what a search looks for. Only classic
// discovery is offered.
package com.inuker.bluetooth.library.search;

public class SearchRequest {

    private final int duration;
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    /** Longest time of one discovery round, in ms. */
    public int getDuration() {
        return duration;
    }

    /** Number of discovery rounds. */
    public int getTimes() {
        return times;
    }

    public static class Builder {
        private int duration;
        private int times;

        /**
         * Classic discovery, repeated times rounds of at most duration ms each.
         */
        public Builder searchBluetoothClassicDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
