package com.lansatro.hezuba.model;

/**
 * A home banner: picture, target type (detailRent, detailWant, ..., h5) and the target data.
 */
public class BannerValueModel {

    private String pic;
    private String typeName;
    private BannerValueData data;

    public String getPic() {
        return pic;
    }

    public String getTypeName() {
        return typeName;
    }

    public BannerValueData getData() {
        return data;
    }

    /**
     * The banner target: an id for detail pages, a url for h5 pages.
     */
    public static class BannerValueData {

        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
