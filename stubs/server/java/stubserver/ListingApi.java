/*
 * Serves listing requests from the same in-memory store. register binds route names, plus three
 * raw paths for pictures, share pages and video. Their handlers read the request, filter
 * store.posts, and build maps for JSON or Raw bodies for HTML and files. Posts are flagged deleted
 * rather than removed, so post, target, search and favoritePosts skip them. publish and update
 * share apply, which checks city, mark, money and picture ids against the store before setting
 * only the fields the request carries. New comments and new favourites of posts send notices to
 * the owner through store.notice.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Listings: searches with the filters and paging the app sends, details, comments, reports,
 * favourites, publishing and editing, picture upload, the apartment page.
 */
class ListingApi extends Api {

    ListingApi(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("WANT_SEARCH_ALT_URL", LIST, r -> rows(r, search(r, 2)));
        server.route("RENT_SEARCH_ALT_URL", LIST, r -> rows(r, search(r, 1, 4)));
        server.route("TOPIC_SEARCH_URL", LIST, this::hezuList);
        server.route("APARTMENT_SEARCH_URL", LIST, this::apartments);
        server.route("RENT_INFO_URL", OBJ, r -> detail(r, post(r.need("id"), 1)));
        server.route("WANT_INFO_URL", OBJ, r -> detail(r, post(r.need("id"), 2)));
        server.route("RENT_DETAIL_DOUBAN_URL", OBJ, r -> detail(r, post(r.need("id"), 0)));
        server.route("APARTMENT_DETAIL_URL", OBJ, this::apartment);
        server.route("COMMENT_LIST_URL", OBJ, this::comments);
        server.route("TOPIC_REPLY_URL", STR, this::comment);
        server.route("REPORT_URL", STR, this::report);
        server.route("USER_FAVORITE_URL", BOOL, r -> favorite(r, true));
        server.route("USER_DEFAVORITE_URL", BOOL, r -> favorite(r, false));
        server.route("FAVORITE_HOUSE_URL", LIST, r -> rows(r, favoritePosts(r, 1, 4)));
        server.route("FAVORITE_ROOMIE_URL", LIST, r -> rows(r, favoritePosts(r, 2)));
        server.route("URL_MY_COLLECTION", LIST, this::collection);
        server.route("APP_PUBLISHED_URL", LIST, this::myPosts);
        server.route("PICTURE_UPLOAD_URL", OBJ, this::upload);
        server.route("WANT_PUBLISH_URL", STR, r -> publish(r, 2));
        server.route("RENT_PUBLISH_URL", STR, r -> publish(r, 1));
        server.route("WANT_UPDATE_URL", STR, r -> update(r, 2));
        server.route("RENT_UPDATE_URL", STR, r -> update(r, 1));
        server.routePath("/pic/", null, this::picture);
        server.routePath("/share", null, this::sharePage);
        server.routePath("/video/", null, this::video);
    }

    /** A post of the type (0: a douban post, -1: any); else NOT_FOUND. */
    Store.Post post(String id, int typeId) {
        Store.Post p = store.posts.get(id(id));
        if (p == null || p.deleted || (typeId == 0 ? !p.douban : typeId > 0 && p.typeId != typeId)) {
            throw new ApiError(NOT_FOUND);
        }
        return p;
    }

    /** The open posts of the types that pass every filter the request carries (the flats' source only on flats), newest first. */
    List<Store.Post> search(Req r, Integer... typeIds) {
        int cityId = r.i("cityId", 1), sexId = r.i("sexId", 3);
        String source = Arrays.asList(typeIds).contains(2) ? null : r.p("sourceName");
        List<Store.Post> found = new ArrayList<Store.Post>();
        for (Store.Post p : store.posts.values()) {
            // sexId 1 or 2 keeps posts of that sex plus those with sexId 3 or 0; any other value,
            // the default 3 included, applies no sex filter. Price bounds are read as minMoney and
            // maxMoney, falling back to moneyMin and moneyMax.
            if (p.deleted || p.stateId != 1 || p.cityId != cityId || !Arrays.asList(typeIds).contains(p.typeId)
                    || (sexId == 1 || sexId == 2) && p.sexId != sexId && p.sexId != 3 && p.sexId != 0
                    || !inMoney(p, r.p("minMoney") != null ? r.p("minMoney") : r.p("moneyMin"),
                    r.p("maxMoney") != null ? r.p("maxMoney") : r.p("moneyMax"))
                    || !inPlace(r, p) || !hasHabits(r, store.users.get(p.userId))
                    || "rent".equals(source) && (p.typeId != 1 || p.douban)
                    || "apartment".equals(source) && p.typeId != 4 || "douban".equals(source) && !p.douban) {
                continue;
            }
            found.add(p);
        }
        found.sort((a, b) -> Long.compare(b.publishTime, a.publishTime));
        return found;
    }

    static boolean inMoney(Store.Post p, String min, String max) {
        try {
            // A post with no money counts as 0, so it passes any minimum of 0 or less and any
            // non-negative maximum. A bound that is not a number fails the whole search with
            // BAD_PARAM.
            double money = Double.parseDouble(p.money == null || p.money.isEmpty() ? "0" : p.money);
            return (min == null || money >= Double.parseDouble(min)) && (max == null || money <= Double.parseDouble(max));
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAM);
        }
    }

    /** Area (regionId, markId) or subway (subwayId, subwayStationId: the marks around the stations). */
    boolean inPlace(Req r, Store.Post p) {
        if ("subway".equals(r.p("searchType"))) {
            Store.Item city = store.city(p.cityId);
            if (r.p("subwayId") == null && r.p("subwayStationId") == null || city == null) {
                return true;
            }
            for (Store.Item line : city.subway) {
                if (r.p("subwayId") == null || line.id.equals(r.p("subwayId"))) {
                    for (Store.Item station : line.subwayStation) {
                        if ((r.p("subwayStationId") == null || station.id.equals(r.p("subwayStationId")))
                                && station.marks.contains(str(p.markId))) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return (r.p("regionId") == null || r.p("regionId").equals(str(p.regionId)))
                && (r.p("markId") == null || r.list("markId").contains(str(p.markId)));
    }

    /** noSmoke, noPet, noSleepLate = "1": the poster's tags hold that habit. */
    boolean hasHabits(Req r, Store.User u) {
        List<Integer> all = new ArrayList<Integer>();
        for (List<Integer> tags : u.tag.values()) {
            all.addAll(tags);
        }
        for (String[] habit : HABITS) {
            if ("1".equals(r.p(habit[0]))) {
                // Each HABITS row holds the request parameter and two tag ids. The poster passes
                // if either tag appears in any of their tag groups.
                if (!all.contains(Integer.valueOf(habit[1])) && !all.contains(Integer.valueOf(habit[2]))) {
                    return false;
                }
            }
        }
        return true;
    }

    List<Map<String, Object>> rows(Req r, List<Store.Post> posts) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Store.Post p : page(r, posts, 10)) {
            rows.add(hezuValue(r, p));
        }
        return rows;
    }

    /** The older home list (HezuListInfoModel): typeId 1 has a flat, 2 wants one. */
    Object hezuList(Req r) {
        String typeId = r.p("typeId");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Store.Post p : page(r, search(r, typeId == null ? new Integer[]{1, 2} : new Integer[]{id(typeId)}), 10)) {
            Store.User u = store.users.get(p.userId);
            List<Integer> house = new ArrayList<Integer>(p.picHouse);
            if (p.typeId == 1) {
                house.addAll(p.pic);
            }
            Map<String, Object> pic = map("2", rowPics(r, p));
            if (!house.isEmpty()) {
                pic = map("1", pics(r, house), "2", pics(r, p.picRoomie));
            }
            rows.add(map("id", str(p.id), "typeId", str(p.typeId), "title", p.title, "money", p.money,
                    "location", locationText(p), "address", p.address, "checkinDate", p.checkinDate,
                    "publishTime", String.valueOf(p.publishTime), "isDouban", p.douban,
                    "isFavorite", isFavorite(r, p.typeId, p.id), "user", userBrief(r, u), "pic", pic));
        }
        return rows;
    }

    Object apartments(Req r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Store.Post p : page(r, search(r, 4), 10)) {
            rows.add(apartmentRow(r, p));
        }
        return rows;
    }

    Map<String, Object> apartmentRow(Req r, Store.Post p) {
        List<String> names = locationNames(p);
        return map("id", str(p.id), "typeId", str(p.typeId), "title", p.title, "pic", firstPicUrl(r, p),
                "money", p.money, "address", p.address, "location", String.join(" ", names),
                "regionName", names.isEmpty() ? "" : names.get(0), "markName", names.size() < 2 ? "" : names.get(1),
                "bedroom", p.bedroom, "neighborhoodName", p.neighborhoodName, "sourceName", "apartment",
                "isFavorite", isFavorite(r, 4, p.id));
    }

    /** A post's detail (RentDetailsValueModel). */
    Map<String, Object> detail(Req r, Store.Post p) {
        Store.User u = store.users.get(p.userId);
        Store.User me = r.userOrNull();
        List<Map<String, Object>> location = new ArrayList<Map<String, Object>>();
        for (Store.Item item : location(p)) {
            location.add(map("id", item.id, "name", item.name));
        }
        return map("id", str(p.id), "typeId", str(p.typeId), "typeValueId", str(p.id),
                "title", p.title, "content", p.content, "money", p.money, "checkinDate", p.checkinDate,
                "publishTime", String.valueOf(p.publishTime), "extMessage", p.extMessage, "facility", p.facility,
                "pic", pics(r, postPics(p)), "picHouse", pics(r, p.picHouse), "picRoomie", pics(r, p.picRoomie),
                "video", videoUrls(r, p), "user", userInfo(r, u), "location", location, "locationName", locationNames(p),
                "address", p.address, "latitude", p.latitude, "longitude", p.longitude, "cityId", str(p.cityId),
                "regionId", str(p.regionId), "markId", str(p.markId), "stateId", str(p.stateId),
                "sexId", str(p.sexId), "bedroomId", p.bedroomId, "bedroomTypeId", p.bedroomTypeId,
                "isDouban", p.douban, "isFavorite", isFavorite(r, p.typeId, p.id),
                "isMine", me != null && me.id == p.userId, "isAlbum", p.album,
                "isAuthed", !nz(u.zmScore).isEmpty(), "share", share(r, p), "name", p.name, "mobile", p.mobile,
                "neighborhoodName", p.neighborhoodName, "orientation", p.orientation, "flootTotal", p.flootTotal,
                "floor", p.floor, "area", p.area, "restroom", p.restroom, "bedroom", p.bedroom, "parlor", p.parlor);
    }

    Map<String, Object> share(Req r, Store.Post p) {
        String title = p.title != null ? p.title : locationText(p) + " " + p.money;
        String desc = p.content != null ? p.content : p.extMessage;
        return map("title", title, "desc", desc, "content", desc, "icon", firstPicUrl(r, p),
                "url", r.url("/share?typeId=" + p.typeId + "&id=" + p.id));
    }

    /** JSON to the app's detail screen; an HTML page to ApartmentDetailActivity's web view (GET). */
    Object apartment(Req r) {
        Store.Post p = post(r.need("id"), 4);
        if (!r.method.equals("GET")) {
            return detail(r, p);
        }
        StringBuilder pics = new StringBuilder();
        for (int id : postPics(p)) {
            pics.append("<img src=\"").append(picUrl(r, str(id))).append("\" style=\"width:100%\">");
        }
        List<String> facilities = new ArrayList<String>();
        for (String id : p.facility) {
            facilities.add(Store.name(store.dict.facilities, id));
        }
        return html(p.title, pics + "<h3>" + esc(p.title) + "</h3><p>" + esc(p.money) + "元/月 · "
                + esc(p.area) + "㎡ · " + esc(p.orientation) + " · " + esc(p.floor) + "/" + esc(p.flootTotal) + "层</p>"
                + "<p>" + esc(p.neighborhoodName) + " " + esc(p.address) + "</p><p>" + esc(String.join(" ", facilities)) + "</p>"
                + "<p>" + esc(p.content) + "</p><p>" + esc(p.name) + " <a href=\"tel:" + esc(p.mobile) + "\">电话</a> "
                + "<a href=\"sms:" + esc(p.mobile) + "\">短信</a> "
                + "<a href=\"javascript:window.client.favorite()\">收藏</a></p>");
    }

    List<String> videoUrls(Req r, Store.Post p) {
        List<String> urls = new ArrayList<String>();
        for (String v : p.video) {
            urls.add(v.startsWith("/") ? r.url(v) : v);
        }
        return urls;
    }

    /** A post's clip (/video/<id>.mp4; seed clips are empty MP4 containers) and its cover frame (<id>.jpg: the first picture). */
    Object video(Req r) {
        String name = r.path.substring("/video/".length());
        Store.Post p = store.posts.get(id(name.replaceAll("\\..*", "")));
        if (p == null || p.deleted || p.video.isEmpty() || postPics(p).isEmpty()) {
            throw new ApiError(NO_DATA);
        }
        if (name.endsWith(".jpg")) {
            Store.Picture cover = store.pictures.get(postPics(p).get(0));
            return new StubServer.Raw(cover.contentType, cover.data);
        }
        return new StubServer.Raw("video/mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
    }

    /** The page a shared listing (or topic, typeId 5) links to. */
    Object sharePage(Req r) {
        String title, text;
        if (r.i("typeId", 0) == 5) {
            Store.Topic t = store.topics.get(id(r.need("id")));
            title = t == null || t.deleted ? null : t.title;
            text = t == null ? null : t.content;
        } else {
            Store.Post p = store.posts.get(id(r.need("id")));
            title = p == null || p.deleted ? null : share(r, p).get("title").toString();
            text = p == null ? null : p.money + "元/月 · " + p.checkinDate + " " + (p.content != null ? p.content : p.extMessage);
        }
        return title == null ? html("合租吧", "<p>该内容已删除</p>") : html(title, "<h3>" + esc(title) + "</h3><p>" + esc(text) + "</p>");
    }

    static StubServer.Raw html(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    Object picture(Req r) {
        Store.Picture p = store.pictures.get(id(r.path.substring("/pic/".length()).replaceAll("\\..*", "")));
        if (p == null) {
            throw new ApiError(NO_DATA);
        }
        return new StubServer.Raw(p.contentType, p.data);
    }

    /** Comments of a post, newest first (LocalCommentModel), and the douban ones on page 1; an empty page ends. */
    Object comments(Req r) {
        Store.Post p = post(r.need("typeValueId"), -1);
        List<Store.Comment> all = new ArrayList<Store.Comment>();
        for (Store.Comment c : store.comments.values()) {
            if (c.postId == p.id) {
                // Inserting each comment at the front reverses the order store.comments iterates
                // in.
                all.add(0, c);
            }
        }
        // page and pageSize are clamped to at least 1, so page 2 of size 10 starts at index 10. A
        // start past the end yields an empty sublist instead of an exception.
        int size = Math.max(1, r.i("pageSize", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * size;
        List<Map<String, Object>> local = new ArrayList<Map<String, Object>>();
        for (Store.Comment c : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            Store.User u = store.users.get(c.userId);
            Map<String, Object> m = map("id", str(c.id), "userId", str(u.id), "avatar", picUrl(r, u.avatar),
                    "nickname", u.nickname, "content", c.content, "replyTime", c.replyTime);
            Store.Comment parent = store.comments.get(c.replyId);
            if (parent != null) {
                m.put("reply", map("nickname", store.users.get(parent.userId).nickname, "content", parent.content));
            }
            local.add(m);
        }
        List<Map<String, Object>> douban = new ArrayList<Map<String, Object>>();
        if (from == 0) {
            for (Map<String, Object> c : p.doubanComments) {
                douban.add(map("avatar", picUrl(r, (String) c.get("avatar")), "nickname", c.get("nickname"),
                        "content", c.get("content"), "replyTime", String.valueOf(((Number) c.get("replyTime")).longValue())));
            }
        }
        return map("local", local, "douban", douban);
    }

    /** A comment on a post, or a reply to one of its comments (replyId). */
    Object comment(Req r) {
        Store.User me = r.user();
        Store.Post p = post(r.need("typeValueId"), -1);
        Store.Comment c = new Store.Comment();
        c.content = r.need("content", EMPTY_CONTENT);
        c.id = store.nextId();
        c.postId = p.id;
        c.userId = me.id;
        c.replyTime = Store.now();
        Store.Comment parent = r.p("replyId") == null ? null : store.comments.get(id(r.p("replyId")));
        if (r.p("replyId") != null && (parent == null || parent.postId != p.id)) {
            throw new ApiError(NOT_FOUND);
        }
        c.replyId = parent == null ? 0 : parent.id;
        store.comments.put(c.id, c);
        Map<String, Object> data = map("typeId", str(p.typeId), "typeValueId", str(p.id), "isDouban", p.douban);
        store.notice(p.userId, me.id, "roomie", "1", me.nickname + " 评论了你的帖子：" + c.content, data);
        if (parent != null) {
            store.notice(parent.userId, me.id, "roomie", "2", me.nickname + " 回复了你的评论：" + c.content, data);
        }
        return str(c.id);
    }

    Object report(Req r) {
        Store.User me = r.user();
        int typeId = r.i("typeId", 0), valueId = id(r.need("typeValueId"));
        target(typeId, valueId);
        store.reports.add(map("userId", me.id, "typeId", typeId, "typeValueId", valueId, "time", Store.now()));
        log("report of " + typeId + "/" + valueId + " by user " + me.id);
        return "";
    }

    /** The owner of a favourite's or report's target: a post (typeId 1, 2, 4) or a topic (5); else NOT_FOUND. */
    int target(int typeId, int valueId) {
        if (typeId == 5) {
            Store.Topic t = store.topics.get(valueId);
            if (t != null && !t.deleted) {
                return t.userId;
            }
        } else {
            Store.Post p = store.posts.get(valueId);
            if (p != null && !p.deleted && p.typeId == typeId) {
                return p.userId;
            }
        }
        throw new ApiError(NOT_FOUND);
    }

    Object favorite(Req r, boolean add) {
        Store.User me = r.user();
        int typeId = r.i("typeId", 0), valueId = id(r.need("typeValueId"));
        Store.Favorite f = store.favorite(me.id, typeId, valueId);
        if (!add) {
            store.favorites.remove(f);
            return true;
        }
        // target runs before anything is stored, so favouriting a missing or deleted target fails
        // with NOT_FOUND. An existing favourite is not added a second time.
        int owner = target(typeId, valueId);
        if (f == null) {
            f = new Store.Favorite();
            f.userId = me.id;
            f.typeId = typeId;
            f.valueId = valueId;
            store.favorites.add(0, f);
            if (typeId != 5) {
                store.notice(owner, me.id, "roomie", "4", me.nickname + " 收藏了你的帖子",
                        map("typeId", str(typeId), "typeValueId", str(valueId), "isDouban", store.posts.get(valueId).douban));
            }
        }
        return true;
    }

    /** My favourite posts of the types, last favourited first. */
    List<Store.Post> favoritePosts(Req r, Integer... typeIds) {
        Store.User me = r.user();
        List<Store.Post> posts = new ArrayList<Store.Post>();
        for (Store.Favorite f : store.favorites) {
            Store.Post p = store.posts.get(f.valueId);
            if (f.userId == me.id && Arrays.asList(typeIds).contains(f.typeId) && p != null && !p.deleted) {
                posts.add(p);
            }
        }
        return posts;
    }

    /** My favourite posts of every type in one list (MyCollectionActivity). */
    Object collection(Req r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Store.Post p : page(r, favoritePosts(r, 1, 2, 4), 10)) {
            if (p.typeId == 4) {
                rows.add(apartmentRow(r, p));
                continue;
            }
            List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
            for (int id : postPics(p)) {
                pics.add(map("id", str(id), "url", picUrl(r, str(id))));
            }
            rows.add(map("id", str(p.id), "typeId", str(p.typeId), "money", p.money, "location",
                    locationText(p), "isDouban", p.douban, "checkinDate", p.checkinDate,
                    "publishTime", String.valueOf(p.publishTime), "isFavorite", true,
                    "user", userBrief(r, store.users.get(p.userId)), "pic", map(str(p.typeId), pics)));
        }
        return rows;
    }

    /** My posts (HzDetailInfoModel), newest first; the older my-posts screen. */
    Object myPosts(Req r) {
        Store.User me = r.user();
        Map<String, Object> tags = map();
        for (Map<String, Object> tag : tags(me.tag.get("2"))) {
            tags.put(tag.get("id").toString(), tag.get("name").toString());
        }
        Map<String, Object> user = userBrief(r, me);
        user.putAll(map("sexId", str(me.sexId), "wordsRoomie", nz(me.wordsRoomie), "tags", map("1", tags),
                "tag", map("1", tags)));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Store.Post p : store.posts.values()) {
            if (p.userId != me.id || p.deleted || p.douban || p.typeId == 4) {
                continue;
            }
            // "1": the flat's pictures, "2": the poster's
            Map<String, Object> urls = map(), ids = map();
            List<Integer> roomie = postPics(p);
            // Key "2" lists the pictures postPics gives minus those in picHouse.
            roomie.removeAll(p.picHouse);
            for (String key : new String[]{"1", "2"}) {
                List<String> u = new ArrayList<String>(), i = new ArrayList<String>();
                for (int id : key.equals("1") ? p.picHouse : roomie) {
                    u.add(picUrl(r, str(id)));
                    i.add(str(id));
                }
                urls.put(key, u);
                ids.put(key, i);
            }
            int favorites = 0, replies = 0;
            for (Store.Favorite f : store.favorites) {
                // favoriteNum counts every user's favourites with this id under any post type;
                // topic favourites (typeId 5) are excluded.
                favorites += f.valueId == p.id && f.typeId != 5 ? 1 : 0;
            }
            for (Store.Comment c : store.comments.values()) {
                replies += c.postId == p.id ? 1 : 0;
            }
            rows.add(0, map("id", str(p.id), "typeId", str(p.typeId), "address", p.address, "money", p.money,
                    "favoriteNum", String.valueOf(favorites), "replyNum", String.valueOf(replies), "publishTime", String.valueOf(p.publishTime),
                    "content", p.content != null ? p.content : p.extMessage, "stateId", str(p.stateId),
                    "cityId", str(p.cityId), "sexId", p.sexId, "bedroomId", p.bedroomId, "bedroomTypeId", p.bedroomTypeId,
                    "checkinDate", p.checkinDate, "regionId", str(p.regionId), "markId", str(p.markId),
                    "isDouban", p.douban, "pic", urls, "picId", ids, "lal", Arrays.asList(p.longitude, p.latitude),
                    "user", user));
        }
        if (rows.isEmpty()) {
            throw new ApiError(NO_DATA);
        }
        return rows;
    }

    /** Pictures (picture[] parts): value.success maps each part's index to its picture id. */
    Object upload(Req r) {
        r.user();
        List<StubServer.Upload> files = r.uploads("picture");
        if (files.isEmpty()) {
            throw new ApiError(BAD_PARAM);
        }
        Map<String, Object> success = map(), fail = map();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).data.length == 0) {
                fail.put(String.valueOf(i), map("errorCode", UPLOAD_FAILED));
            } else {
                success.put(String.valueOf(i), store.addPicture(files.get(i)).id);
            }
        }
        return map("success", success, "fail", fail);
    }

    /** A new roommate-wanted post (2) or flat (1); its id. */
    Object publish(Req r, int typeId) {
        Store.User me = r.user();
        Store.Post p = new Store.Post();
        p.typeId = typeId;
        p.userId = me.id;
        p.sexId = me.sexId;
        r.need("money");
        r.need("cityId");
        r.need("checkinDate");
        r.need(typeId == 2 ? "markId" : "address");
        apply(r, p);
        p.id = store.nextId();
        p.publishTime = Store.now();
        store.posts.put(p.id, p);
        return str(p.id);
    }

    /** An edit of my post (all fields), or with stateId alone its state: 1 open, 2 rented / found (value true). */
    Object update(Req r, int typeId) {
        Store.User me = r.user();
        Store.Post p = post(r.need("id"), typeId);
        if (p.userId != me.id) {
            throw new ApiError(NO_PERMISSION);
        }
        if (r.p("stateId") != null && r.p("money") == null) {
            if (!r.p("stateId").matches("[12]")) {
                throw new ApiError(BAD_PARAM);
            }
            p.stateId = r.i("stateId", 1);
            return true;
        }
        // a full edit sends every picture the post keeps
        p.picRoomie.clear();
        p.picHouse.clear();
        apply(r, p);
        return "";
    }

    /** Sets the post fields the request carries. */
    void apply(Req r, Store.Post p) {
        if (r.p("cityId") != null) {
            if (store.city(id(r.p("cityId"))) == null) {
                throw new ApiError(BAD_PARAM);
            }
            p.cityId = id(r.p("cityId"));
        }
        if (r.p("markId") != null) {
            Store.Item region = store.regionOfMark(p.cityId, id(r.p("markId")));
            if (region == null) {
                throw new ApiError(BAD_PARAM);
            }
            p.markId = id(r.p("markId"));
            p.regionId = id(region.id);
        } else if (r.p("regionId") != null) {
            p.regionId = id(r.p("regionId"));
        } else if (r.p("address") != null && store.city(p.cityId) != null) {
            // a flat comes with its address only: the region and mark it names
            for (Store.Item region : store.city(p.cityId).region) {
                // Every region and mark is checked, and later matches overwrite earlier ones. A
                // mark whose name appears in the address sets markId. A region-name match alone
                // sets the region, and also that region's first mark if no mark is set yet.
                for (Store.Item mark : region.mark) {
                    if (r.p("address").contains(region.name) || r.p("address").contains(mark.name)) {
                        p.regionId = id(region.id);
                        p.markId = r.p("address").contains(mark.name) || p.markId == 0 ? id(mark.id) : p.markId;
                    }
                }
            }
        }
        if (r.p("money") != null) {
            // After trimming, money must be digits with an optional decimal part: "1500" and
            // "1500.5" pass, while "1,500" and "-1" fail with BAD_PARAM.
            if (!r.p("money").trim().matches("\\d+(\\.\\d+)?")) {
                throw new ApiError(BAD_PARAM);
            }
            p.money = r.p("money").trim();
        }
        if (r.p("checkinDate") != null) p.checkinDate = r.p("checkinDate");
        if (r.has("extMessage")) p.extMessage = r.p("extMessage");
        if (r.has("title")) p.title = r.p("title");
        if (r.has("content")) p.content = r.p("content");
        if (r.p("address") != null) p.address = r.p("address");
        if (r.p("latitude") != null) p.latitude = r.p("latitude");
        if (r.p("longitude") != null) p.longitude = r.p("longitude");
        if (r.p("bedroomId") != null) p.bedroomId = r.p("bedroomId");
        if (r.p("bedroomTypeId") != null) p.bedroomTypeId = r.p("bedroomTypeId");
        if (r.p("sexId") != null) p.sexId = r.i("sexId", 3);
        if (r.p("isAlbum") != null) p.album = "1".equals(r.p("isAlbum"));
        if (r.has("facility")) p.facility = r.list("facility");
        for (String key : new String[]{"picRoomie", "picHouse"}) {
            // A picture list is replaced only when its key is present. Every id must name a stored
            // picture, or the request fails with BAD_PARAM.
            if (r.has(key)) {
                List<Integer> ids = key.equals("picRoomie") ? p.picRoomie : p.picHouse;
                ids.clear();
                for (String id : r.list(key)) {
                    if (!store.pictures.containsKey(id(id))) {
                        throw new ApiError(BAD_PARAM);
                    }
                    ids.add(id(id));
                }
            }
        }
    }
}
