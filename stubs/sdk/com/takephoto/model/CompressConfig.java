/* Stand-in for the TakePhoto picker: how picked images are compressed (kept; the stand-in does not compress). */
package com.takephoto.model;

public class CompressConfig {
    final int maxWidth;
    final int maxHeight;

    CompressConfig(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public static class Builder {
        private int maxWidth;
        private int maxHeight;

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(maxWidth, maxHeight);
        }
    }
}
