package com.lansatro.hezuba.db;

import android.text.TextUtils;

import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.model.RecentMessageModel;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;

/**
 * 用于控制首页会话和Message数据库更新
 */
public class MessageRepository {

    private static final String TAG = MessageRepository.class.getSimpleName();

    /**
     * Created once by getInstance or replaced on every reset. The public methods are static and
     * read the DAO fields below directly.
     */
    private static MessageRepository instance;

    /**
     * These are shared by all callers and stay null until getInstance or reset binds them. While
     * they are null, most methods return early or return null.
     */
    private static RecentMessageDao recentMessageDao;
    private static MessageDao messageDao;

    private MessageRepository() {
    }

    /**
     * 获取单例并绑定会话和消息的Dao
     *
     * @return MessageRepository
     */
    public static MessageRepository getInstance() {
        // The DAOs are bound only on the first call. If DatabaseHelper was not initialised at that
        // point, they stay null until reset runs.
        if (instance == null) {
            instance = new MessageRepository();
            if (DatabaseHelper.getInstance() != null) {
                recentMessageDao = DatabaseHelper.getInstance().recentMessageDao;
                messageDao = DatabaseHelper.getInstance().messageDao;
                LogUtils.logVerbose(TAG, "私信数据库初始化成功");
            } else {
                LogUtils.logWarn(TAG, "DatabaseHelper.newInstance() is null");
            }
        }
        return instance;
    }

    /**
     * Rebinds both DAOs to the current DatabaseHelper. DatabaseHelper.init calls this after every
     * open, so a newly opened user database reaches the repository.
     */
    public static void reset() {
        instance = new MessageRepository();
        recentMessageDao = DatabaseHelper.getInstance().recentMessageDao;
        messageDao = DatabaseHelper.getInstance().messageDao;
    }

    /**
     * 根据userId查询会话model
     *
     * @param userId 用户ID
     * @return RecentMessageModel
     */
    public static RecentMessageModel getRecentMessage(String userId) {
        return recentMessageDao.findByUserId(userId);
    }

    /**
     * 保存会话消息的内容
     *
     * @param messageModel 消息体
     */
    public static void saveMessage(MessageModel messageModel) {
        if (messageDao == null || recentMessageDao == null) return;

        // The message row is written before the conversation is touched, so it is kept even if the
        // conversation update fails.
        messageDao.saveMessage(messageModel);
        RecentMessageModel recentMessageModel = recentMessageDao.findByUserId(messageModel.getUserId());
        // Each unread message adds one. An unread message on a conversation with 3 unread leaves
        // 4, and a read one leaves 3.
        int unread = messageModel.isRead() ? 0 : 1;
        if (recentMessageModel != null) {
            recentMessageModel.setRecentMsg(messageModel.getMessage());
            recentMessageModel.setUnReadCount(unread + recentMessageModel.getUnReadCount());
            recentMessageModel.setRecentMsgDate(messageModel.getMessageDate());
            // 只在会话还没有发送类型的时候更新
            if (recentMessageModel.getSendType() == 0) {
                recentMessageModel.setSendType(messageModel.getSendType());
            }else {
                LogUtils.logVerbose(TAG, "消息发送类型已经存在，不再修改");
            }
            // 新消息带有头像或昵称时覆盖旧值
            if (!TextUtils.isEmpty(messageModel.getFromLogo())) {
                recentMessageModel.setFromLogo(messageModel.getFromLogo());
            }
            if (!TextUtils.isEmpty(messageModel.getToLogo())) {
                recentMessageModel.setToLogo(messageModel.getToLogo());
            }
            if (!TextUtils.isEmpty(messageModel.getFromName())) {
                recentMessageModel.setFromName(messageModel.getFromName());
            }
            if (!TextUtils.isEmpty(messageModel.getAvatarUrl())) {
                recentMessageModel.setAvatarUrl(messageModel.getAvatarUrl());
            }

        }else{
            // A new conversation is built from the message. sendType is copied only if the
            // constructor left it at 0.
            recentMessageModel = new RecentMessageModel(messageModel);
            if (recentMessageModel.getSendType() == 0) {
                recentMessageModel.setSendType(messageModel.getSendType());
            }else {
                LogUtils.logVerbose(TAG, "消息发送类型已经存在，不再修改");
            }
        }
        LogUtils.logError(TAG, "更新的会话model:" +recentMessageModel);
        recentMessageDao.save(recentMessageModel);
    }

    /**
     * 将会话状态设置为已阅读
     *
     * @param userId 用户ID
     */
    public static void markAsRead(String userId) {
        if (recentMessageDao == null) return;

        RecentMessageModel recentMessageModel = recentMessageDao.findByUserId(userId);
        // An unknown userId does nothing, and no conversation is created.
        if (recentMessageModel == null) return;
        recentMessageModel.setUnReadCount(0);
        recentMessageDao.save(recentMessageModel);
    }

    /**
     * 根据RecentMessageModel更新会话的内容等
     *
     * @param recentMessageModel 消息体
     */
    public static void updateRecentMessage(RecentMessageModel recentMessageModel) {
        if (recentMessageDao == null) return;

        // Every conversation passed in is saved with an unread count of 0, whatever count it
        // carried.
        recentMessageModel.setUnReadCount(0);
        recentMessageDao.save(recentMessageModel);
    }

    /**
     * 获取所有的recentBean从recent表
     *
     * @return 会话列表
     */
    public static ArrayList<RecentMessageModel> getRecentMessages() {
        if (recentMessageDao == null) return null;

        // The cast relies on findAll returning an ArrayList; any other List type makes it throw.
        ArrayList<RecentMessageModel> models = (ArrayList<RecentMessageModel>) recentMessageDao.findAll();
        // 初始化消息体的类型
        for (RecentMessageModel recentMessageModel : models) {
            // Each call overwrites itemType with 1 on every loaded entry.
            recentMessageModel.setItemType(1);
        }
        return models;
    }


    /**
     * 根据会话的id获取所有的聊天内容
     *
     * @param instanceId 用户ID
     * @param page       页码
     * @param count      数量
     * @return 返回消息体列表
     */
    public static ArrayList<MessageModel> getMessages(String instanceId, int page, int count) {
        // A null result here means the DAO is unbound, not that there are no messages.
        if (messageDao == null) return null;
        return (ArrayList<MessageModel>) messageDao.getMessages(instanceId, page, count);
    }

    /**
     * 根据id查询消息内容
     *
     * @param id 消息的ID
     * @return MessageModel 消息体
     */
    public static MessageModel getMessage(String id) {
        if (messageDao == null) return null;
        return messageDao.getMessage(id);
    }

    public static String getMessageContent(String id) {
        if (messageDao == null) return null;
        return messageDao.getMessageContent(id);
    }

    /**
     * 保存消息内容到对应的Message表
     *
     * @param id      消息ID
     * @param message 消息内容
     */
    public static void saveMessageText(String id, String message) {
        if (messageDao == null) return;
        messageDao.saveMessageText(id, message);
    }

}
