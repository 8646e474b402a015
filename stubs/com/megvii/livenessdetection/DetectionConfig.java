/* Stand-in for the liveness SDK's (Megvii) detector settings. */
package com.megvii.livenessdetection;

public class DetectionConfig {
    public final long detectionTimeout;

    private DetectionConfig(long detectionTimeout) {
        this.detectionTimeout = detectionTimeout;
    }

    public static class Builder {
        private long timeout;

        public Builder setDetectionTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public DetectionConfig build() {
            return new DetectionConfig(timeout);
        }
    }
}
