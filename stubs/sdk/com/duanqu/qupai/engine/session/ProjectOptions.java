package com.duanqu.qupai.engine.session;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) clip options: size, frame rate
 * and the allowed length in seconds.
 */
public class ProjectOptions {

    int width;
    int height;
    int frameRate;
    float minDuration;
    float maxDuration;

    public static class Builder {
        private final ProjectOptions options = new ProjectOptions();

        public Builder setVideoSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            options.frameRate = frameRate;
            return this;
        }

        public Builder setDurationRange(float min, float max) {
            options.minDuration = min;
            options.maxDuration = max;
            return this;
        }

        public ProjectOptions get() {
            return options;
        }
    }
}
