/*
 * Holds the two message lists of a JSON payload: local entries as LvMsgModel and douban entries as
 * DbMsgModel, each null until its setter runs.
 */
package com.lansatro.hezuba.model;

import java.util.List;

/**
 * Hezuba Message List JsonModel
 *
 */
public class HezuMsgListModel {
    /**
     * 本项目中的 Message
     */
    private List<LvMsgModel> local;
    /**
     * 豆瓣合租的 Message
     */
    private List<DbMsgModel> douban;

    public List<LvMsgModel> getLocal() {
        return local;
    }

    public void setLocal(List<LvMsgModel> local) {
        this.local = local;
    }

    public List<DbMsgModel> getDouban() {
        return douban;
    }

    public void setDouban(List<DbMsgModel> douban) {
        this.douban = douban;
    }
}
