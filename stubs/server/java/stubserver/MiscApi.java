package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/** Dictionaries, banners, the lottery and its pages, notices, the version check and its file, credit, feedback. */
class MiscApi extends Api {

    /** Signs the credit requests this server hands to the credit SDK. */
    private final String creditSecret = String.valueOf(new SecureRandom().nextLong());

    MiscApi(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("CITY_LIST_URL", LIST, r -> cities());
        server.route("CITY_DICT_URL", LIST, r -> cities());
        server.route("SPHERE_SUBWAY_DICT_URL", LIST, r -> store.dict.cities);
        server.route("APARTMENT_VALID_CITY_URL", LIST, this::apartmentCities);
        server.route("POSITION_PROVINCE_CITY_DICT_URL", LIST, r -> store.dict.provinces);
        server.route("COLLEGE_DICT_URL", LIST, r -> store.dict.colleges);
        server.route("PROFESSION_DICT_URL", LIST, r -> store.dict.professions);
        server.route("CONSTELLATION_DICT_URL", LIST, r -> store.dict.constellations);
        server.route("SEX_DICT_URL", LIST, r -> store.dict.genders);
        server.route("RENT_FACILITY_DICT_URL", LIST, r -> store.dict.facilities);
        server.route("HOUSE_TYPE_DICT_URL", LIST, r -> store.dict.houseTypes);
        server.route("ROOM_TYPE_DICT_URL", LIST, r -> store.dict.roomTypes);
        server.route("TOOL_BANNER_URL", LIST, r -> banners(r, store.dict.banners));
        server.route("APARTMENT_BANNER_URL", LIST, r -> banners(r, store.dict.apartmentBanners));
        server.route("LOTTERY_TERMINATED_URL", BOOL, r -> store.dict.lotteryTerminated);
        server.route("LOTTERY_CHECK_PRIVILEGE_URL", STR, r -> privileged(r.user()));
        server.route("LOTTERY_PAGE1", OBJ, r -> lotteryPage(false));
        server.route("LOTTERY_PAGE2", OBJ, r -> lotteryPage(true));
        server.routePath("/lottery/draw", STR, this::draw);
        server.route("MESSAGE_LIST_URL", LIST, this::notices);
        server.route("CHECK_NEW_URL", OBJ, r -> map("versionName", store.dict.version.versionName,
                "versionCode", store.dict.version.versionCode, "downloadUrl", r.url("/files/" + store.dict.version.file)));
        server.routePath("/files/", null, this::file);
        server.route("ZMOP_SIGN_URL", OBJ, this::creditSign);
        server.route("ZMOP_SCORE_URL", STR, this::creditScore);
        server.route("USER_REPORT_URL", STR, this::feedback);
    }

    List<Map<String, Object>> cities() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Item city : store.dict.cities) {
            list.add(map("id", city.id, "name", city.name));
        }
        return list;
    }

    /** The cities with open apartments. */
    Object apartmentCities(Req r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> city : cities()) {
            for (Store.Post p : store.posts.values()) {
                if (p.typeId == 4 && !p.deleted && p.stateId == 1 && city.get("id").equals(str(p.cityId))) {
                    list.add(city);
                    break;
                }
            }
        }
        return list;
    }

    /** The city's banners: an apartment banner (ApartTypeModel) has a type, a home one (BannerValueModel) a typeName. */
    Object banners(Req r, List<Store.Banner> banners) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Banner b : banners) {
            if (b.cityId == r.i("cityId", 1)) {
                list.add(b.type != null ? map("pic", picUrl(r, b.pic), "type", b.type) : map("pic", picUrl(r, b.pic),
                        "typeName", b.typeName, "data", map("id", b.id, "url", b.url == null ? null : picUrl(r, b.url))));
            }
        }
        return list;
    }

    /** One draw per user, after a post of theirs, while the lottery runs (else LOTTERY_ENDED); else NO_PRIVILEGE. */
    Object privileged(Store.User me) {
        boolean published = false;
        for (Store.Post p : store.posts.values()) {
            published |= p.userId == me.id && !p.deleted;
        }
        if (store.dict.lotteryTerminated) {
            throw new ApiError(LOTTERY_ENDED);
        }
        if (me.drawn || !published) {
            throw new ApiError(NO_PRIVILEGE);
        }
        return "";
    }

    /** The draw the lottery page asks for with the app's sid. */
    Object draw(Req r) {
        Store.User me = r.user();
        privileged(me);
        me.drawn = true;
        List<String> prizes = store.dict.prizes;
        String prize = prizes.get(new SecureRandom().nextInt(prizes.size()));
        log("lottery draw of user " + me.id + ": " + prize);
        return prize;
    }

    /** The lottery pages AppBrowserActivity shows; they talk to the app through window.client. */
    Object lotteryPage(boolean draw) {
        String script = "<script>function user(){try{return JSON.parse(window.client.getUserInfo());}catch(e){return {};}}"
                + "function draw(){var u=user();if(!u.sid){window.client.login();return;}window.client.showProgressBar();"
                + "var x=new XMLHttpRequest();x.open('POST','/lottery/draw');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){window.client.hideProgressBar();var a=JSON.parse(x.responseText);"
                + "document.getElementById('result').innerText=a.errorCode==0?'恭喜获得：'+a.value:'暂无抽奖机会（'+a.errorCode+'）';};"
                + "x.send('sid='+encodeURIComponent(u.sid));}"
                + "function share(){window.client.weixinShare(JSON.stringify({title:'合租吧发帖抽奖',"
                + "content:'发布合租信息，参与抽奖',url:location.href}));}</script>";
        String body = "<h3>发帖抽奖</h3><p>发布一条合租信息，即可获得一次抽奖机会。</p>"
                + (draw ? "<p><button onclick=\"draw()\">立即抽奖</button></p><p id=\"result\"></p>"
                : "<p><button onclick=\"window.client.publish()\">去发布</button> <button onclick=\"window.client.login()\">"
                + "登录</button> <button onclick=\"window.client.register()\">注册</button></p>")
                + "<p><button onclick=\"share()\">分享</button> <button onclick=\"window.client.toMainPage()\">回首页</button></p>";
        return ListingApi.html("发帖抽奖", script + body);
    }

    /** My notices of the kind (roomie, circle), newest first, paged by ten. */
    Object notices(Req r) {
        Store.User me = r.user();
        List<Store.Notice> mine = new ArrayList<Store.Notice>();
        for (Store.Notice n : store.notices) {
            if (n.userId == me.id && n.kind.equals(r.p("type") == null ? "roomie" : r.p("type"))) {
                mine.add(n);
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Notice n : page(r, mine, 10)) {
            Store.User from = store.users.get(n.fromUserId);
            list.add(map("id", str(n.id), "typeId", n.typeId, "message", n.message,
                    "createTime", String.valueOf(n.createTime), "user", userBrief(r, from), "data", n.data));
        }
        return list;
    }

    /** The update package of the version record. */
    Object file(Req r) throws Exception {
        if (!r.path.equals("/files/" + store.dict.version.file)) {
            throw new ApiError(NO_DATA);
        }
        InputStream in = MiscApi.class.getResourceAsStream("/stubserver/" + store.dict.version.file);
        byte[] data = readAll(in);
        in.close();
        return new StubServer.Raw("application/vnd.android.package-archive", data);
    }

    String sign(String param) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest((param + creditSecret).getBytes(StandardCharsets.UTF_8)));
    }

    /** The signed request the credit SDK takes: the name and id card of the signed-in user. */
    Object creditSign(Req r) throws Exception {
        Store.User me = r.user();
        String name = r.need("name"), idcard = r.need("idcard").toUpperCase();
        if (!idcard.matches("\\d{17}[\\dX]")) {
            throw new ApiError(BAD_PARAM);
        }
        String param = "userId=" + me.id + "&idcard=" + idcard + "&name=" + URLEncoder.encode(name, "UTF-8");
        server.lastCredit = new String[]{param, sign(param)};
        return map("appid", "hezuba-credit", "param", param, "sign", server.lastCredit[1]);
    }

    /** The SDK's result (param, sign) back: the score the credit records hold for that id card. */
    Object creditScore(Req r) throws Exception {
        Store.User me = r.user();
        String param = r.need("param");
        if (!sign(param).equals(r.p("sign"))) {
            throw new ApiError(BAD_PARAM);
        }
        String userId = null, idcard = null;
        for (String pair : param.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("userId")) userId = URLDecoder.decode(kv[1], "UTF-8");
            if (kv[0].equals("idcard")) idcard = URLDecoder.decode(kv[1], "UTF-8");
        }
        String score = store.dict.credit.get(idcard);
        if (!str(me.id).equals(userId)) {
            throw new ApiError(NO_PERMISSION);
        }
        if (score == null) {
            throw new ApiError(NOT_FOUND);
        }
        me.zmScore = score;
        return score;
    }

    Object feedback(Req r) {
        String content = r.need("content", EMPTY_CONTENT);
        if (content.length() > 200) {
            throw new ApiError(BAD_PARAM);
        }
        Store.User me = r.userOrNull();
        store.feedback.add(map("userId", me == null ? 0 : me.id, "content", content, "contact", r.p("contact"),
                "time", Store.now()));
        log("feedback: " + content + " (" + r.p("contact") + ")");
        return "";
    }
}
