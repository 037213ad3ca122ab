/*
 * Stores and reads chat messages as ORMLite MessageModel rows. saveMessage updates a row that
 * already has an id, and otherwise replaces any earlier row with the same messageId. getMessages
 * pages one conversation newest first and flips each page to oldest first. The voice helpers find
 * a row by messageId to read or set its local file path. On a database error, callers get null or
 * a skipped write, never an exception.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.MessageModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the ORMLite Dao for MessageModel (one row per chat message, keyed by the IM messageId).
 * SQLExceptions are printed and swallowed.
 */
public class MessageDao {
    private static final String TAG = MessageDao.class.getSimpleName();

    private DatabaseHelper dbHelper;
    private Dao<MessageModel, Integer> dao;

    public MessageDao() {
        // DatabaseHelper must already exist; if getInstance returns null, the getDao call throws
        // NullPointerException.
        dbHelper = DatabaseHelper.getInstance();
        dao = dbHelper.getDao(MessageModel.class);
    }

    /**
     * 保存消息：已保存过的消息（有行 id，例如重发后换了 messageId）更新原来那一行；否则同一 messageId
     * 的旧记录先删除，所以状态变化后再保存只留一条
     */
    public void saveMessage(MessageModel model) {
        try {
            // Id 0 is treated as never saved; any other id updates that row by its primary key.
            if (model.getId() != 0) {
                dao.createOrUpdate(model);
                return;
            }
            if (model.getMessageId() != null) {
                DeleteBuilder<MessageModel, Integer> deleteBuilder = dao.deleteBuilder();
                // Deletes by column name; the string must match the column that ORMLite maps for
                // messageId.
                deleteBuilder.where().eq("messageId", model.getMessageId());
                deleteBuilder.delete();
            }
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 与某人的消息，从最新往前数跳过 offset 条取 count 条，按时间先后返回，例如 offset 20 取第 21 到 40 新的消息
     */
    public List<MessageModel> getMessages(String userId, int offset, int count) {
        List<MessageModel> list = null;
        try {
            QueryBuilder<MessageModel, Integer> qb = dao.queryBuilder();
            qb.where().eq("userId", userId);
            // Sorting newest first before offset and limit is what selects the page. With 50
            // messages, offset 40 and count 20 yield only the 10 oldest messages, returned oldest
            // first.
            qb.orderBy("messageDate", false).offset((long) offset).limit((long) count);
            list = qb.query();
            // If the query throws, list stays null and the method returns null, not an empty list.
            Collections.reverse(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据messageId查询消息，没有时返回 null
     */
    public MessageModel getMessage(String messageId) {
        try {
            // If several rows share the messageId, the first one the query returns is used.
            List<MessageModel> list = dao.queryForEq("messageId", messageId);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 语音消息下载到本地的路径
     */
    public String getMessageContent(String messageId) {
        MessageModel model = getMessage(messageId);
        return model == null ? null : model.getVoiceLocalUrl();
    }

    /**
     * 记录语音消息下载到本地的路径，消息不存在时不做任何事
     */
    public void saveMessageText(String messageId, String localPath) {
        MessageModel model = getMessage(messageId);
        if (model != null) {
            model.setVoiceLocalUrl(localPath);
            try {
                // update rewrites the loaded row by its id, so only the local path changes in
                // value.
                dao.update(model);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (dao != null) {
            // Unregistering drops ORMLite's cached Dao, so a later MessageDao gets a new one;
            // clearObjectCache empties any object cache this Dao kept.
            DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), dao);
            dao.clearObjectCache();
        }
    }
}
