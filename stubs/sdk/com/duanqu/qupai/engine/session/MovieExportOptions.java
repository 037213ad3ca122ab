/*
 * Builder collects a bitrate and muxer pairs; build() copies the map, so later configureMuxer
 * calls leave built options unchanged.
 */
package com.duanqu.qupai.engine.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) video export options.
 */
public class MovieExportOptions {

    final int videoBitrate;
    final Map<String, String> muxerOptions;

    MovieExportOptions(Builder builder) {
        videoBitrate = builder.videoBitrate;
        muxerOptions = new HashMap<>(builder.muxerOptions);
    }

    public static class Builder {
        private int videoBitrate;
        private final Map<String, String> muxerOptions = new HashMap<>();

        public Builder setVideoBitrate(int bitrate) {
            videoBitrate = bitrate;
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            muxerOptions.put(key, value);
            return this;
        }

        public MovieExportOptions build() {
            return new MovieExportOptions(this);
        }
    }
}
