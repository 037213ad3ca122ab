/*
 * Base of the endpoint groups: each subclass gets the server and its store, and adds its routes in
 * register(). The helpers turn store records into the maps the app reads. Absent text becomes an
 * empty string, id 0 shows as an empty string, and names are looked up in the store's
 * dictionaries. userInfo builds a profile from userBrief, the pictures, the tags and the user's
 * latest post.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.map;

/**
 * The shared part of the endpoint groups: the store, and the JSON shapes several groups answer with
 * (keys are the field names of the app's model classes).
 */
abstract class Api {

    final StubServer server;
    final Store store;

    Api(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    abstract void register();

    static int id(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(StubServer.BAD_PARAM);
        }
    }

    static String str(int id) {
        return id == 0 ? "" : String.valueOf(id);
    }

    /** The URL of a picture id, or of a stored URL (a social account's avatar). */
    String picUrl(StubServer.Req r, String picture) {
        if (picture == null || picture.isEmpty()) {
            return "";
        }
        if (picture.startsWith("/")) {
            return r.url(picture);
        }
        // A digits-only value is a picture id served under /pic/, so "12" gives r.url("/pic/12");
        // any other value is returned as stored.
        return picture.matches("\\d+") ? r.url("/pic/" + picture) : picture;
    }

    Map<String, Object> pic(StubServer.Req r, int id, String desc) {
        Store.Picture p = store.pictures.get(id);
        return map("id", str(id), "url", picUrl(r, str(id)), "width", p == null ? 0 : p.width,
                "height", p == null ? 0 : p.height, "desc", desc == null ? "" : desc);
    }

    List<Map<String, Object>> pics(StubServer.Req r, List<Integer> ids) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int id : ids) {
            list.add(pic(r, id, ""));
        }
        return list;
    }

    Map<String, Object> userBrief(StubServer.Req r, Store.User u) {
        return map("id", str(u.id), "nickname", nz(u.nickname), "avatar", picUrl(r, u.avatar));
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    List<Map<String, Object>> tags(List<Integer> ids) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int id : ids == null ? Collections.<Integer>emptyList() : ids) {
            Store.Item tag = Store.find(store.dict.tags, String.valueOf(id));
            if (tag != null) {
                list.add(map("id", id, "name", tag.name, "sex_id", tag.sex_id));
            }
        }
        return list;
    }

    /** The habit filters of a search, and the tag ids (male, female) that say the habit. */
    static final String[][] HABITS = {{"noSmoke", "15", "40"}, {"noPet", "45", "47"}, {"noSleepLate", "46", "48"}};

    static boolean isHabit(int tagId) {
        for (String[] habit : HABITS) {
            if (Arrays.asList(habit).contains(String.valueOf(tagId))) {
                return true;
            }
        }
        return false;
    }

    /** A user's profile (UserInfoModel); the mobile only to the user. */
    Map<String, Object> userInfo(StubServer.Req r, Store.User u) {
        Store.User me = r.userOrNull();
        Map<String, Object> m = userBrief(r, u);
        m.put("mobile", me == u ? u.mobile : "");
        m.put("birthday", nz(u.birthday));
        m.put("sexId", u.sexId);
        m.put("sexName", Store.name(store.dict.genders, str(u.sexId)));
        m.put("constellationId", nz(u.constellationId));
        m.put("constellationName", Store.name(store.dict.constellations, u.constellationId));
        m.put("constellation", m.get("constellationName"));
        m.put("positionProvinceId", nz(u.positionProvinceId));
        m.put("positionProvinceName", Store.name(store.dict.provinces, u.positionProvinceId));
        Store.Item province = Store.find(store.dict.provinces, u.positionProvinceId);
        m.put("positionCityId", nz(u.positionCityId));
        m.put("positionCityName", province == null ? "" : Store.name(province.city, u.positionCityId));
        m.put("collegeId", nz(u.collegeId));
        String college = "";
        for (Store.Item p : store.dict.colleges) {
            if (Store.find(p.college, u.collegeId) != null) {
                college = Store.name(p.college, u.collegeId);
            }
        }
        m.put("collegeName", college);
        m.put("profession", Store.name(store.dict.professions, u.professionId));
        m.put("professionId", nz(u.professionId));
        m.put("professionName", m.get("profession"));
        m.put("company", nz(u.company));
        m.put("regTime", String.valueOf(u.regTime));
        m.put("wordsRoomie", nz(u.wordsRoomie));
        m.put("zmScore", nz(u.zmScore));
        m.put("picture", pics(r, u.picture));
        List<Integer> roomie = new ArrayList<Integer>();
        List<String> specialIds = new ArrayList<String>();
        // Habit tags (see HABITS) in tag 1 go to tagRoomieSpecial as strings, and the rest of tag
        // 1 goes to tagRoomie. For example, ids 15 and 3 give special ["15"] and roomie [3].
        for (int id : u.tag.containsKey("1") ? u.tag.get("1") : Collections.<Integer>emptyList()) {
            if (isHabit(id)) {
                specialIds.add(String.valueOf(id));
            } else {
                roomie.add(id);
            }
        }
        m.put("tag", map("1", tags(u.tag.get("1")), "2", tags(u.tag.get("2"))));
        m.put("tagMine", tags(u.tag.get("2")));
        m.put("tagRoomie", tags(roomie));
        m.put("tagRoomieSpecial", specialIds);
        Store.Post published = published(u);
        if (published != null) {
            m.put("myPublished", map("id", str(published.id), "typeId", str(published.typeId),
                    "typeValueId", str(published.id), "money", published.money, "checkinDate", published.checkinDate,
                    "location", locationNames(published), "pic", firstPicUrl(r, published),
                    "stateId", str(published.stateId), "isDouban", published.douban));
        }
        m.putAll(bindings(u));
        return m;
    }

    /** The social accounts bound to a user: typeId 1, 2, 3. */
    static Map<String, Object> bindings(Store.User u) {
        return map("bindWeibo", u.openId.containsKey("1"), "bindWechat", u.openId.containsKey("2"),
                "bindQQ", u.openId.containsKey("3"));
    }

    /** The user's latest own post (flat or roommate wanted), or null. */
    Store.Post published(Store.User u) {
        Store.Post latest = null;
        for (Store.Post p : store.posts.values()) {
            if (p.userId == u.id && !p.deleted && !p.douban && (p.typeId == 1 || p.typeId == 2)
                    && (latest == null || p.publishTime >= latest.publishTime)) {
                latest = p;
            }
        }
        return latest;
    }

    /** Region and mark names of a post, as one text. */
    String locationText(Store.Post p) {
        return String.join(" ", locationNames(p));
    }

    /** Region and mark names of a post. */
    List<String> locationNames(Store.Post p) {
        List<String> names = new ArrayList<String>();
        for (Store.Item item : location(p)) {
            names.add(item.name);
        }
        return names;
    }

    /** Region and mark of a post. */
    List<Store.Item> location(Store.Post p) {
        List<Store.Item> items = new ArrayList<Store.Item>();
        Store.Item city = store.city(p.cityId);
        Store.Item region = city == null ? null : Store.find(city.region, str(p.regionId));
        if (region != null) {
            items.add(region);
            Store.Item mark = Store.find(region.mark, str(p.markId));
            if (mark != null) {
                items.add(mark);
            }
        }
        return items;
    }

    /** The pictures a post shows: its own, and the poster's album where the post says so. */
    List<Integer> postPics(Store.Post p) {
        List<Integer> ids = new ArrayList<Integer>(p.pic);
        ids.addAll(p.picHouse);
        ids.addAll(p.picRoomie);
        Store.User u = store.users.get(p.userId);
        for (int id : p.album && u != null ? u.picture : new ArrayList<Integer>()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The pictures of a list row: the post's, else the poster's avatar (a row always has one). */
    List<Map<String, Object>> rowPics(StubServer.Req r, Store.Post p) {
        List<Map<String, Object>> pics = pics(r, postPics(p));
        if (pics.isEmpty()) {
            Store.User u = store.users.get(p.userId);
            pics.add(u.avatar != null && u.avatar.matches("\\d+") ? pic(r, Integer.parseInt(u.avatar), "")
                    : map("id", "", "url", picUrl(r, u.avatar), "width", 0, "height", 0, "desc", ""));
        }
        return pics;
    }

    String firstPicUrl(StubServer.Req r, Store.Post p) {
        List<Integer> ids = postPics(p);
        return ids.isEmpty() ? "" : picUrl(r, str(ids.get(0)));
    }

    boolean isFavorite(StubServer.Req r, int typeId, int valueId) {
        Store.User me = r.userOrNull();
        return me != null && store.favorite(me.id, typeId, valueId) != null;
    }

    /** A listing row (HezuValueModel). */
    Map<String, Object> hezuValue(StubServer.Req r, Store.Post p) {
        Store.User u = store.users.get(p.userId);
        Map<String, Object> pic = rowPics(r, p).get(0);
        return map("typeId", str(p.typeId), "typeValueId", str(p.id), "money", p.money,
                "checkinDate", p.checkinDate, "publishTime", String.valueOf(p.publishTime),
                "location", locationText(p), "pic", pic, "user", userInfo(r, u),
                "isDouban", p.douban, "isFavorite", isFavorite(r, p.typeId, p.id),
                "isAuthed", !nz(u.zmScore).isEmpty());
    }
}
