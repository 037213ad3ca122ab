package stubserver;

import com.google.gson.Gson;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's memory: the dictionaries and seed records of stubserver/data.json, and
 * everything the app stores through it afterwards. Field names are the data file's keys.
 */
class Store {

    /** A dictionary entry: cities with regions, marks, subway lines and stations; tags, colleges... */
    static class Item {
        String id;
        String name;
        Integer sex_id;
        List<Item> region, mark, subway, subwayStation, college, city;
        /** On a subway station: the marks (landmarks) around it. */
        List<String> marks;
    }

    static class User {
        int id;
        String mobile, password, nickname, birthday, company, wordsRoomie, zmScore;
        /** A picture id, or a URL (a social account's avatar). */
        String avatar;
        int sexId;
        String constellationId, positionProvinceId, positionCityId, collegeId, professionId;
        long regTime;
        List<Integer> picture = new ArrayList<Integer>();
        /** "1": the roommate I want (with the habit ids), "2": my own tags. */
        Map<String, List<Integer>> tag = new HashMap<String, List<Integer>>();
        /** Social bindings: typeId (1 Weibo, 2 WeChat, 3 QQ) to openId. */
        Map<String, String> openId = new HashMap<String, String>();
        boolean drawn;
    }

    /** A listing: typeId 1 flat, 2 roommate wanted, 4 apartment; a douban post is 1 or 2 with douban. */
    static class Post {
        int id, typeId, userId, cityId, regionId, markId, sexId, stateId = 1;
        boolean douban, album, deleted;
        long publishTime;
        String money, checkinDate, title, content, extMessage, address, latitude, longitude;
        String bedroomId, bedroomTypeId, name, mobile, neighborhoodName, orientation, floor, flootTotal,
                area, restroom, bedroom, parlor;
        List<Integer> pic = new ArrayList<Integer>(), picHouse = new ArrayList<Integer>(),
                picRoomie = new ArrayList<Integer>();
        List<String> facility = new ArrayList<String>(), video = new ArrayList<String>();
        /** Comments copied from douban: nickname, avatar, content, replyTime (ms). */
        List<Map<String, Object>> doubanComments = new ArrayList<Map<String, Object>>();
    }

    static class Comment {
        int id, postId, userId, replyId;
        String content;
        long replyTime;
    }

    static class Favorite {
        int userId, typeId, valueId;
    }

    static class Circle {
        int id, cityId, icon;
        String name, desc;
        List<Integer> members = new ArrayList<Integer>();
    }

    static class TopicPic {
        int pic;
        String desc;
    }

    static class Topic {
        int id, circleId, userId;
        String title, content;
        List<TopicPic> pics = new ArrayList<TopicPic>();
        long publishTime, lastReplyTime;
        boolean top, deleted;
    }

    static class Reply {
        int id, topicId, userId, parentId, floor;
        String content;
        long publishTime;
        boolean deleted;
    }

    /** A notice to a user: kind "roomie" or "circle"; typeId 1-5 open a listing, 6-7 a circle. */
    static class Notice {
        int id, userId, fromUserId;
        String kind, typeId, message;
        long createTime;
        Map<String, Object> data;
    }

    static class Picture {
        int id, width, height;
        String color, contentType;
        byte[] data;
    }

    static class Banner {
        int cityId;
        String pic, typeName, type, id, url;
    }

    static class Version {
        String versionName, versionCode, file;
    }

    /** The data file: dictionaries and seed records. */
    static class Data {
        List<Item> cities, tags, facilities, colleges, professions, constellations, genders, provinces, houseTypes,
                roomTypes;
        List<User> users;
        List<Post> posts;
        List<Comment> comments;
        List<Circle> circles;
        List<Topic> topics;
        List<Reply> replies;
        List<Picture> pictures;
        List<Banner> banners, apartmentBanners;
        Map<String, String> credit;
        List<String> prizes;
        Version version;
        boolean lotteryTerminated;
    }

    final Data dict;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
    final List<Favorite> favorites = new ArrayList<Favorite>();
    final Map<Integer, Circle> circles = new LinkedHashMap<Integer, Circle>();
    final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
    final Map<Integer, Reply> replies = new LinkedHashMap<Integer, Reply>();
    final List<Notice> notices = new ArrayList<Notice>();
    final Map<Integer, Picture> pictures = new LinkedHashMap<Integer, Picture>();
    final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private int nextId = 10000;

    Store() throws IOException {
        InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8);
        dict = new Gson().fromJson(in, Data.class);
        in.close();
        for (User u : dict.users) users.put(u.id, u);
        for (Post p : dict.posts) posts.put(p.id, p);
        for (Comment c : dict.comments) comments.put(c.id, c);
        for (Circle c : dict.circles) circles.put(c.id, c);
        for (Topic t : dict.topics) topics.put(t.id, t);
        for (Reply r : dict.replies) replies.put(r.id, r);
        for (Picture p : dict.pictures) {
            // a seed picture is a plain coloured image of its size
            BufferedImage image = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.decode(p.color));
            g.fillRect(0, 0, p.width, p.height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            p.data = out.toByteArray();
            p.contentType = "image/png";
            pictures.put(p.id, p);
        }
    }

    int nextId() {
        return nextId++;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Stores an uploaded image; its size is read from the image, 0 x 0 when unreadable. */
    Picture addPicture(StubServer.Upload upload) {
        Picture p = new Picture();
        p.id = nextId();
        p.data = upload.data;
        p.contentType = upload.contentType.startsWith("image/") ? upload.contentType : "image/jpeg";
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload.data));
            if (image != null) {
                p.width = image.getWidth();
                p.height = image.getHeight();
            }
        } catch (IOException ignored) {
            // not an image this JDK reads: kept without a size
        }
        pictures.put(p.id, p);
        return p;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    static Item find(List<Item> items, String id) {
        if (items != null && id != null) {
            for (Item item : items) {
                if (id.equals(item.id)) {
                    return item;
                }
            }
        }
        return null;
    }

    static String name(List<Item> items, String id) {
        Item item = find(items, id);
        return item == null ? "" : item.name;
    }

    Item city(int cityId) {
        return find(dict.cities, String.valueOf(cityId));
    }

    /** The region of a mark in a city, or null. */
    Item regionOfMark(int cityId, int markId) {
        Item city = city(cityId);
        if (city != null) {
            for (Item region : city.region) {
                if (find(region.mark, String.valueOf(markId)) != null) {
                    return region;
                }
            }
        }
        return null;
    }

    Favorite favorite(int userId, int typeId, int valueId) {
        for (Favorite f : favorites) {
            if (f.userId == userId && f.typeId == typeId && f.valueId == valueId) {
                return f;
            }
        }
        return null;
    }

    void notice(int userId, int fromUserId, String kind, String typeId, String message, Map<String, Object> data) {
        if (userId == fromUserId) {
            return;
        }
        Notice n = new Notice();
        n.id = nextId();
        n.userId = userId;
        n.fromUserId = fromUserId;
        n.kind = kind;
        n.typeId = typeId;
        n.message = message;
        n.createTime = now();
        n.data = data;
        notices.add(0, n);
    }
}
