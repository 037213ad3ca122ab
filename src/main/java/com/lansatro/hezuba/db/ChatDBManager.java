/*
 * Keeps one shared pair of chat DAOs and uses them to store private messages while keeping a
 * per-user recent-conversation row in step with them. getInstance must run before the static
 * methods can do anything, because it is what fills the static DAO fields from DatabaseHelper;
 * until then each method does nothing or returns null. Saving a message also updates that user's
 * recent row with the latest text and date, and with an unread counter that rises by one per
 * unread message until one of the clear methods sets it to zero.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.model.RecentMessageModel;
import com.lansatro.hezuba.utils.Logger;

import java.util.ArrayList;

/**
 * 聊天信息数据操作管理
 */
public class ChatDBManager {
    private static final String TAG = ChatDBManager.class.getSimpleName();

    /**
     * Created lazily without locking, so simultaneous first calls from several threads can each
     * build an instance.
     */
    private static ChatDBManager instance;
    private static MessageDao messageDao;
    private static RecentMessageDao recentMessageDao;

    private ChatDBManager() {
    }

    public static ChatDBManager getInstance() {
        if (instance == null) {
            instance = new ChatDBManager();
            // The DAOs are fetched only when the instance is first made; if the helper is null
            // then, they stay null for the life of the process, since later calls skip this whole
            // block.
            if (DatabaseHelper.getInstance() != null) {
                recentMessageDao = DatabaseHelper.getInstance().recentMessageDao;
                messageDao = DatabaseHelper.getInstance().messageDao;
                Logger.d(TAG, "私信数据库初始化成功");
            } else {
                Logger.e(TAG, "DatabaseHelper.getInstance() is null");
            }
        }
        return instance;
    }

    /**
     * 更新或添加消息
     *
     * @param msgModel
     */
    public static void insertOrUpdateMessage(MessageModel msgModel) {
        if (messageDao != null && recentMessageDao != null) {
            messageDao.saveMessage(msgModel);

            // 更新最近会话
            RecentMessageModel recentMsgModel = recentMessageDao.findByUserId(msgModel.getUserId());
            // Only unread messages add to the counter: an unread message on a row showing 2 takes
            // it to 3, while a read one leaves it at 2.
            int count = !msgModel.isRead() ? 1 : 0;
            if (recentMsgModel != null) {
                // 更新
                recentMsgModel.setRecentMsg(msgModel.getMessage());
                recentMsgModel.setUnReadCount(recentMsgModel.getUnReadCount() + count);
                recentMsgModel.setRecentMsgDate(msgModel.getMessageDate());
            } else {
                // 创建
                recentMsgModel = new RecentMessageModel(msgModel);
            }
            // One save call writes back either the updated existing row or the newly built one.
            recentMessageDao.save(recentMsgModel);
        }
    }

    /**
     * 将未读消息数变为0
     *
     * @param userId
     */
    public static void clearUnReadCount(String userId) {
        if (recentMessageDao != null) {
            RecentMessageModel model = recentMessageDao.findByUserId(userId);
            if (model == null) {
                return;
            }
            model.setUnReadCount(0);
            recentMessageDao.save(model);
        }
    }

    /**
     * 将未读消息数变为0
     *
     * @param recentMessageModel
     */
    public static void clearUnReadCount(RecentMessageModel recentMessageModel) {
        if (recentMessageDao != null) {
            // The model must be non-null; it is zeroed in memory before saving, so the caller's
            // own object also shows the new count.
            recentMessageModel.setUnReadCount(0);
            recentMessageDao.save(recentMessageModel);
        }
    }

    /**
     * 查询最近私信列表
     *
     * @return
     */
    public static ArrayList<RecentMessageModel> queryRecentMessageModel() {
        // The cast needs findAll to hand back an ArrayList, otherwise it throws
        // ClassCastException.
        return recentMessageDao == null ? null : (ArrayList<RecentMessageModel>) recentMessageDao.findAll();
    }

    /**
     * 查询与某人的聊天记录
     *
     * @param userId
     * @param start  起始位置
     * @param size   每页显示数量
     * @return
     */
    public static ArrayList<MessageModel> queryMessageByUserId(String userId, int start, int size) {
        // start and size page one user's history and are passed unchanged to getMessages.
        return messageDao == null ? null : (ArrayList<MessageModel>) messageDao.getMessages(userId, start, size);
    }

    /**
     * 根据消息ID查询消息
     *
     * @param messageId
     * @return
     */
    public static MessageModel queryMessageByMessageId(String messageId) {
        return messageDao == null ? null : messageDao.getMessage(messageId);
    }

    /**
     * 获取语音地址
     *
     * @param messageId
     * @return
     */
    public static String queryVoiceLocalUrl(String messageId) {
        return messageDao == null ? null : messageDao.getMessageContent(messageId);
    }

    /**
     * 更新语音地址
     *
     * @param messageId
     * @param localUrl
     */
    public static void updateVoiceLocalUrl(String messageId, String localUrl) {
        if (messageDao != null) {
            messageDao.saveMessageText(messageId, localUrl);
        }
    }

}
