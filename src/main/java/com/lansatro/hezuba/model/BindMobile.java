/*
 * Wraps a BindMobileValueModel that records three binding flags, for Weibo, QQ and WeChat, next to
 * the BaseJsonModel fields. The flags live in an inner class, and the outer toString nests the
 * inner one's output inside its own.
 */
package com.lansatro.hezuba.model;

public class BindMobile extends BaseJsonModel {
    private BindMobileValueModel value;

    public BindMobileValueModel getValue() {
        return value;
    }

    public void setValue(BindMobileValueModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "BindMobile{" +
                "value=" + value +
                '}';
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing BindMobile to be created;
     * every flag is false until its setter runs.
     */
    public class BindMobileValueModel {
        private boolean bindWeibo;
        private boolean bindQQ;
        private boolean bindWechat;

        public boolean isBindWeibo() {
            return bindWeibo;
        }

        public void setBindWeibo(boolean bindWeibo) {
            this.bindWeibo = bindWeibo;
        }

        public boolean isBindQQ() {
            return bindQQ;
        }

        public void setBindQQ(boolean bindQQ) {
            this.bindQQ = bindQQ;
        }

        public boolean isBindWechat() {
            return bindWechat;
        }

        public void setBindWechat(boolean bindWechat) {
            this.bindWechat = bindWechat;
        }

        @Override
        public String toString() {
            return "BindMobileValueModel{" +
                    "bindWeibo=" + bindWeibo +
                    ", bindQQ=" + bindQQ +
                    ", bindWechat=" + bindWechat +
                    '}';
        }
    }
}
