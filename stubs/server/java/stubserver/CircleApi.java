/*
 * Serves the app's circle requests from the in-memory store. register binds each route name to a
 * handler and the kind of result it returns. Each handler reads the request, looks up
 * store.circles, store.topics or store.replies, and either answers with maps built by circle and
 * topic or fails with an ApiError code. Topics and replies are only flagged deleted, so topicsOf
 * and repliesOf filter them out of every list and count. Publishing a reply moves its topic's
 * lastReplyTime, and latestFirst orders topics by that time.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/** Circles per city, memberships, topics with pictures, replies, topic favourites, my topics. */
class CircleApi extends Api {

    CircleApi(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("CIRCLE_MINE_URL", LIST, this::myCircles);
        server.route("CIRCLE_LIST_NEW_URL", LIST, this::cityCircles);
        server.route("CIRCLE_DETAIL_URL", OBJ, r -> circle(r, circle(r.need("id"))));
        server.route("CIRCLE_JOIN_URL", BOOL, r -> join(r, true));
        server.route("CIRCLE_QUIT_URL", BOOL, r -> join(r, false));
        server.route("CIRCLE_TOPIC_LIST_TOP_URL", LIST, r -> topicRows(r, circleTopics(r, true), false));
        server.route("CIRCLE_TOPIC_LIST_URL", LIST, r -> topicRows(r, page(r, circleTopics(r, false), 10), false));
        server.route("CIRCLE_TOPIC_DETAIL_URL", OBJ, r -> topic(r, topic(r.need("topicId"))));
        server.route("CIRCLE_TOPIC_REPLY_LIST_URL", OBJ, this::replies);
        server.route("CIRCLE_TOPIC_REPLY_PUBLISH_URL", STR, this::reply);
        server.route("CIRCLE_TOPIC_REPLY_DELETE_URL", BOOL, this::deleteReply);
        server.route("CIRCLE_TOPIC_DELETE_URL", BOOL, this::deleteTopic);
        server.route("CIRCLE_TOPIC_PUBLISH_URL", STR, this::publish);
        server.route("CIRCLE_TOPIC_MINE_URL", LIST, r -> myTopics(r, "mine"));
        server.route("CIRCLE_TOPIC_REPLIED_URL", LIST, r -> myTopics(r, "replied"));
        server.route("CIRCLE_TOPIC_FAVORITE_URL", LIST, r -> myTopics(r, "favorite"));
    }

    Store.Circle circle(String id) {
        Store.Circle c = store.circles.get(id(id));
        if (c == null) {
            throw new ApiError(NOT_FOUND);
        }
        return c;
    }

    Store.Topic topic(String id) {
        Store.Topic t = store.topics.get(id(id));
        if (t == null || t.deleted) {
            throw new ApiError(NO_DATA);
        }
        return t;
    }

    boolean joined(Req r, Store.Circle c) {
        Store.User me = r.userOrNull();
        return me != null && c.members.contains(me.id);
    }

    List<Store.Topic> topicsOf(Store.Circle c) {
        List<Store.Topic> list = new ArrayList<Store.Topic>();
        for (Store.Topic t : store.topics.values()) {
            if (t.circleId == c.id && !t.deleted) {
                list.add(t);
            }
        }
        return list;
    }

    List<Store.Reply> repliesOf(Store.Topic t) {
        List<Store.Reply> list = new ArrayList<Store.Reply>();
        for (Store.Reply reply : store.replies.values()) {
            if (reply.topicId == t.id && !reply.deleted) {
                list.add(reply);
            }
        }
        return list;
    }

    /** A circle (CircleModel). */
    Map<String, Object> circle(Req r, Store.Circle c) {
        List<Store.Topic> topics = latestFirst(topicsOf(c));
        boolean joined = joined(r, c);
        return map("id", str(c.id), "cityId", str(c.cityId), "name", c.name, "iconUrl", picUrl(r, str(c.icon)),
                "desc", c.desc, "isJoined", joined, "memberNum", String.valueOf(c.members.size()),
                "topicNum", String.valueOf(topics.size()), "lastTopic", topics.isEmpty() ? null : map("title", topics.get(0).title));
    }

    static List<Store.Topic> latestFirst(List<Store.Topic> topics) {
        // within one second, the newer topic first
        topics.sort((a, b) -> b.lastReplyTime != a.lastReplyTime ? Long.compare(b.lastReplyTime, a.lastReplyTime)
                : Integer.compare(b.id, a.id));
        return topics;
    }

    Object myCircles(Req r) {
        Store.User me = r.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Circle c : store.circles.values()) {
            if (c.members.contains(me.id)) {
                list.add(circle(r, c));
            }
        }
        return list;
    }

    /** The circles of a city, paged. */
    Object cityCircles(Req r) {
        List<Store.Circle> all = new ArrayList<Store.Circle>();
        for (Store.Circle c : store.circles.values()) {
            if (c.cityId == r.i("cityId", 1)) {
                all.add(c);
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Circle c : page(r, all, 10)) {
            list.add(circle(r, c));
        }
        return list;
    }

    Object join(Req r, boolean join) {
        Store.User me = r.user();
        Store.Circle c = circle(r.need("circleId"));
        // Removing first keeps the member list free of duplicates when a user joins twice.
        // Integer.valueOf makes remove drop the id as an element rather than treat it as an index.
        c.members.remove(Integer.valueOf(me.id));
        if (join) {
            c.members.add(me.id);
        }
        return true;
    }

    /** The circle's pinned topics, or the others latest first. */
    List<Store.Topic> circleTopics(Req r, boolean top) {
        List<Store.Topic> list = new ArrayList<Store.Topic>();
        for (Store.Topic t : latestFirst(topicsOf(circle(r.need("circleId"))))) {
            if (t.top == top) {
                list.add(t);
            }
        }
        return list;
    }

    List<Map<String, Object>> topicRows(Req r, List<Store.Topic> topics, boolean withCircle) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Topic t : topics) {
            Map<String, Object> m = topic(r, t);
            if (withCircle) {
                Store.Circle c = store.circles.get(t.circleId);
                m.put("circle", map("id", str(c.id), "name", c.name, "iconUrl", picUrl(r, str(c.icon))));
            }
            list.add(m);
        }
        return list;
    }

    /** A topic (TopicModel): up to three picture URLs for lists, the pictures with captions for the detail. */
    Map<String, Object> topic(Req r, Store.Topic t) {
        Store.Circle c = store.circles.get(t.circleId);
        List<String> pic = new ArrayList<String>();
        List<Map<String, Object>> contentPic = new ArrayList<Map<String, Object>>();
        for (Store.TopicPic p : t.pics) {
            if (pic.size() < 3) {
                pic.add(picUrl(r, str(p.pic)));
            }
            contentPic.add(pic(r, p.pic, p.desc));
        }
        String url = r.url("/share?typeId=5&id=" + t.id);
        return map("id", str(t.id), "title", t.title, "content", t.content, "circleId", str(t.circleId),
                "isJoined", joined(r, c),
                "isFavorite", isFavorite(r, 5, t.id), "publishTime", String.valueOf(t.publishTime),
                "lastReplyTime", String.valueOf(t.lastReplyTime), "replyNum", String.valueOf(repliesOf(t).size()), "pic", pic,
                "contentPic", contentPic, "user", userBrief(r, store.users.get(t.userId)),
                "share", map("title", t.title, "desc", t.content, "content", t.content, "url", url,
                        "icon", pic.isEmpty() ? picUrl(r, str(c.icon)) : pic.get(0)));
    }

    /** Ten replies from offset, oldest first; the next offset comes back with them. */
    Object replies(Req r) {
        List<Store.Reply> all = repliesOf(topic(r.need("topicId")));
        int offset = Math.max(0, r.i("offset", 0));
        if (offset >= all.size()) {
            throw new ApiError(NO_DATA);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Reply reply : all.subList(offset, Math.min(all.size(), offset + 10))) {
            Map<String, Object> m = map("id", str(reply.id), "content", reply.content, "floorName", reply.floor + "楼",
                    "publishTime", String.valueOf(reply.publishTime), "user", userBrief(r, store.users.get(reply.userId)));
            Store.Reply parent = store.replies.get(reply.parentId);
            if (parent != null) {
                m.put("parent", map("id", str(parent.id), "userNickname", store.users.get(parent.userId).nickname,
                        "content", parent.deleted ? "该回复已删除" : parent.content));
            }
            list.add(m);
        }
        // The returned offset is where the next page starts. With 23 replies and offset 20, three
        // rows come back with offset 23, and asking again with 23 fails with NO_DATA.
        return map("offset", offset + list.size(), "list", list);
    }

    /** A reply to a topic, or to one of its replies (replyId); members of the circle only (else NO_DATA). */
    Object reply(Req r) {
        Store.User me = r.user();
        Store.Topic t = topic(r.need("topicId"));
        String content = r.need("content", EMPTY_CONTENT);
        Store.Circle c = store.circles.get(t.circleId);
        Store.Reply parent = r.p("replyId") == null ? null : store.replies.get(id(r.p("replyId")));
        if (!c.members.contains(me.id)) {
            throw new ApiError(NO_DATA);
        }
        if (r.p("replyId") != null && (parent == null || parent.deleted || parent.topicId != t.id)) {
            throw new ApiError(NOT_FOUND);
        }
        Store.Reply reply = new Store.Reply();
        reply.id = store.nextId();
        reply.topicId = t.id;
        reply.userId = me.id;
        reply.parentId = parent == null ? 0 : parent.id;
        reply.content = content;
        reply.publishTime = t.lastReplyTime = Store.now();
        // The floor is one above the highest floor among all the topic's replies, deleted ones
        // included, so floors are not reused. With floors 1, 2 and 3, where 3 is deleted, the new
        // reply gets floor 4.
        for (Store.Reply other : store.replies.values()) {
            reply.floor = other.topicId == t.id ? Math.max(reply.floor, other.floor) : reply.floor;
        }
        reply.floor++;
        store.replies.put(reply.id, reply);
        Map<String, Object> data = map("id", str(c.id), "topicId", str(t.id));
        store.notice(t.userId, me.id, "circle", "6", me.nickname + " 回复了你的话题：" + t.title, data);
        if (parent != null) {
            store.notice(parent.userId, me.id, "circle", "7", me.nickname + " 回复了你：" + content, data);
        }
        return str(reply.id);
    }

    /** My reply, or a reply under my topic; else NO_DATA. */
    Object deleteReply(Req r) {
        Store.User me = r.user();
        Store.Reply reply = store.replies.get(id(r.need("replyId")));
        Store.Topic t = reply == null ? null : store.topics.get(reply.topicId);
        if (reply == null || reply.deleted || reply.userId != me.id && t.userId != me.id) {
            throw new ApiError(NO_DATA);
        }
        reply.deleted = true;
        return true;
    }

    Object deleteTopic(Req r) {
        Store.User me = r.user();
        Store.Topic t = topic(r.need("id"));
        if (t.userId != me.id) {
            throw new ApiError(NO_PERMISSION);
        }
        t.deleted = true;
        return true;
    }

    /** A new topic in a circle I joined; pic[] = "picId" or "picId:caption". */
    Object publish(Req r) {
        Store.User me = r.user();
        Store.Circle c = circle(r.need("circleId"));
        Store.Topic t = new Store.Topic();
        t.title = r.need("title", EMPTY_CONTENT);
        t.content = r.need("content", EMPTY_CONTENT);
        if (!c.members.contains(me.id)) {
            throw new ApiError(NOT_MEMBER);
        }
        for (String value : r.list("pic")) {
            String[] parts = value.split(":", 2);
            Store.TopicPic pic = new Store.TopicPic();
            pic.pic = id(parts[0]);
            pic.desc = parts.length > 1 ? parts[1] : "";
            if (!store.pictures.containsKey(pic.pic)) {
                throw new ApiError(BAD_PARAM);
            }
            t.pics.add(pic);
        }
        t.id = store.nextId();
        t.circleId = c.id;
        t.userId = me.id;
        t.publishTime = t.lastReplyTime = Store.now();
        store.topics.put(t.id, t);
        return str(t.id);
    }

    /** My topics: published, replied to, or favourited; paged by ten. */
    Object myTopics(Req r, String which) {
        Store.User me = r.user();
        List<Store.Topic> list = new ArrayList<Store.Topic>();
        for (Store.Topic t : store.topics.values()) {
            boolean mine = false;
            if (which.equals("mine")) {
                mine = t.userId == me.id;
            } else if (which.equals("favorite")) {
                mine = store.favorite(me.id, 5, t.id) != null;
            } else {
                for (Store.Reply reply : repliesOf(t)) {
                    mine |= reply.userId == me.id;
                }
            }
            if (mine && !t.deleted) {
                list.add(t);
            }
        }
        return topicRows(r, page(r, latestFirst(list), 10), true);
    }
}
