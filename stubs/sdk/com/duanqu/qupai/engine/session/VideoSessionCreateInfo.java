/*
 * Collects recording session settings in one instance; build() returns that instance itself, so
 * setters called afterwards still change the built object.
 */
package com.duanqu.qupai.engine.session;

/**
 * Stand-in for the Qupai video recording SDK's (com.duanqu.qupai) recording session settings.
 */
public class VideoSessionCreateInfo {

    String waterMarkPath;
    int waterMarkPosition;
    int cameraFacing;
    int beautyProgress;
    boolean beautySkinOn;
    MovieExportOptions movieExportOptions;
    ThumbnailExportOptions thumbnailExportOptions;

    public static class Builder {
        private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

        public Builder setWaterMarkPath(String path) {
            info.waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            info.waterMarkPosition = position;
            return this;
        }

        public Builder setCameraFacing(int facing) {
            info.cameraFacing = facing;
            return this;
        }

        public Builder setBeautyProgress(int progress) {
            info.beautyProgress = progress;
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            info.beautySkinOn = on;
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            info.movieExportOptions = options;
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            info.thumbnailExportOptions = options;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return info;
        }
    }
}
