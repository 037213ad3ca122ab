package com.duanqu.qupai.engine.session;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) thumbnail export options.
 */
public class ThumbnailExportOptions {

    int count;

    public static class Builder {
        private final ThumbnailExportOptions options = new ThumbnailExportOptions();

        public Builder setCount(int count) {
            options.count = count;
            return this;
        }

        public ThumbnailExportOptions get() {
            return options;
        }
    }
}
