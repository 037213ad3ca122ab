/*
 * Keeps replies in two separate lists, local ones as LocalCommentModel and douban ones as
 * DoubanCommentModel, so each source is read on its own; either list is null until set.
 */
package com.lansatro.hezuba.model;

import java.util.List;

/**
 * 豆瓣和本地合租回复列表model
 */
public class HezuCommentListModel {
    private List<LocalCommentModel> local;

    private List<DoubanCommentModel> douban;

    public List<LocalCommentModel> getLocal() {
        return local;
    }

    public void setLocal(List<LocalCommentModel> local) {
        this.local = local;
    }

    public List<DoubanCommentModel> getDouban() {
        return douban;
    }

    public void setDouban(List<DoubanCommentModel> douban) {
        this.douban = douban;
    }

    @Override
    public String toString() {
        return "HezuCommentListModel{" +
                "local=" + local +
                ", douban=" + douban +
                '}';
    }
}
