/*
 * Registers the account endpoints on the stub server and answers them from the shared store. Each
 * handler checks its parameters with mobile, password, registered or unregistered before touching
 * state; these throw ApiError with a code on bad input. Captcha-gated actions call checkCaptcha
 * with the same purpose that the matching issueCaptcha used (login, register, bind, password,
 * mobile_old, mobile_new). Every successful log-in goes through signIn, which starts a new session
 * for the user.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/** Accounts: captchas, register, log in (password, SMS, social account), bindings, profile, log out. */
class AccountApi extends Api {

    AccountApi(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        // a refused log-in carries no value: the SMS log-in reads a value's userInfo unchecked
        server.route("LOGIN_URL", com.google.gson.JsonNull.INSTANCE, this::login);
        server.route("LOGIN_CAPTCHA_URL", STR, r -> server.issueCaptcha(r, "login", registered(mobile(r)).mobile));
        server.route("OPEN_LOGIN_URL", OBJ, this::openLogin);
        server.route("REGISTER_CAPTCHA_URL", STR, r -> server.issueCaptcha(r, "register", unregistered(mobile(r))));
        server.route("REGISTER_URL", BOOL, this::registerUser);
        server.route("BIND_MOBILE_CAPTCHA_URL", OBJ, this::bindMobileCaptcha);
        server.route("BIND_MOBILE_URL", OBJ, this::bindMobile);
        server.route("RESET_PASSWORD_CAPTCHA_URL", STR, r -> server.issueCaptcha(r, "password", registered(mobile(r)).mobile));
        server.route("RESET_PASSWORD_URL", STR, this::resetPassword);
        server.route("RESET_MOBILE_CAPTCHA_URL", STR, this::resetMobileCaptcha);
        server.route("RESET_MOBILE_URL", STR, this::resetMobile);
        server.route("LOGOUT_URL", STR, this::logout);
        server.route("USER_INFO_URL", OBJ, this::userInfo);
        server.route("USER_INFO_UPDATE_URL", BOOL, this::updateUserInfo);
        server.route("TAG_DICT_URL", LIST, r -> store.dict.tags);
    }

    /** An 11-digit mobile; else BAD_MOBILE. */
    static String mobile(Req r) {
        String mobile = r.need("mobile", BAD_MOBILE);
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(BAD_MOBILE);
        }
        return mobile;
    }

    /** A new password of 6 to 16 characters; else PASSWORD_FORMAT. */
    static String password(Req r) {
        String password = r.need("password", PASSWORD_FORMAT);
        if (password.length() < 6 || password.length() > 16) {
            throw new ApiError(PASSWORD_FORMAT);
        }
        return password;
    }

    Store.User registered(String mobile) {
        Store.User user = store.userByMobile(mobile);
        if (user == null) {
            throw new ApiError(NO_MOBILE);
        }
        return user;
    }

    String unregistered(String mobile) {
        if (store.userByMobile(mobile) != null) {
            throw new ApiError(MOBILE_TAKEN);
        }
        return mobile;
    }

    /** Starts a new session for the user; the answer of every log-in (LoginValueModel). */
    Map<String, Object> signIn(Req r, Store.User user, boolean isNew) {
        // A request that already had a session has it ended before the new one is made.
        if (r.session != null) {
            server.endSession(r.session);
        }
        server.newSession(r).userId = user.id;
        Map<String, Object> info = userInfo(r, user);
        info.put("isNew", isNew);
        info.put("tag", map("1", ids(user.tag.get("1")), "2", ids(user.tag.get("2"))));
        log("signed in user " + user.id + " (" + user.mobile + ")");
        return map("sid", r.session.token, "userInfo", info);
    }

    static List<Integer> ids(List<Integer> ids) {
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    Object login(Req r) {
        String mobile = mobile(r);
        Store.User user = registered(mobile);
        if (r.p("captcha") != null) {
            server.checkCaptcha("login", mobile, r.p("captcha"));
        } else if (!r.need("password").equals(user.password)) {
            throw new ApiError(BAD_PASSWORD);
        }
        return signIn(r, user, false);
    }

    Object openLogin(Req r) {
        Store.User user = socialUser(r);
        if (user == null) {
            throw new ApiError(NOT_BOUND);
        }
        return signIn(r, user, false);
    }

    /** The user the social account (typeId, openId) is bound to, or null. */
    Store.User socialUser(Req r) {
        String typeId = socialType(r), openId = r.need("openId");
        for (Store.User user : store.users.values()) {
            if (openId.equals(user.openId.get(typeId))) {
                return user;
            }
        }
        return null;
    }

    /** typeId 1 Weibo, 2 WeChat, 3 QQ. */
    static String socialType(Req r) {
        String typeId = r.need("typeId");
        if (!typeId.matches("[123]")) {
            throw new ApiError(BAD_PARAM);
        }
        return typeId;
    }

    Object registerUser(Req r) {
        String mobile = unregistered(mobile(r));
        String password = password(r);
        server.checkCaptcha("register", mobile, r.p("captcha"));
        newUser(mobile, password, "", null);
        return true;
    }

    Store.User newUser(String mobile, String password, String nickname, String avatar) {
        Store.User user = new Store.User();
        user.id = store.nextId();
        user.mobile = mobile;
        user.password = password;
        user.nickname = nickname;
        user.avatar = avatar;
        user.regTime = Store.now();
        store.users.put(user.id, user);
        log("registered user " + user.id + " (" + mobile + ")");
        return user;
    }

    Object bindMobileCaptcha(Req r) {
        String mobile = mobile(r);
        Store.User user = store.userByMobile(mobile);
        server.issueCaptcha(r, "bind", mobile);
        return bindings(user != null ? user : new Store.User());
    }

    Object bindMobile(Req r) {
        String mobile = mobile(r);
        String typeId = socialType(r);
        String openId = r.need("openId");
        if (socialUser(r) != null) {
            throw new ApiError(NO_PERMISSION);
        }
        Store.User user = store.userByMobile(mobile);
        if (user != null && user.openId.containsKey(typeId)) {
            throw new ApiError(NO_PERMISSION);
        }
        // A password is required only when the mobile has no account yet, because that path
        // creates one; an existing account keeps its password and only gains the social binding.
        String password = user == null ? password(r) : null;
        server.checkCaptcha("bind", mobile, r.p("captcha"));
        boolean isNew = user == null;
        if (isNew) {
            user = newUser(mobile, password, r.p("nickname") == null ? "" : r.p("nickname"), r.p("avatarUrl"));
        }
        user.openId.put(typeId, openId);
        return signIn(r, user, isNew);
    }

    Object resetPassword(Req r) {
        Store.User user = r.userOrNull();
        String mobile = user != null ? user.mobile : r.session == null ? null : r.session.captchaMobile.get("password");
        String password = password(r);
        server.checkCaptcha("password", mobile, r.p("captcha"));
        registered(mobile).password = password;
        return "";
    }

    Object resetMobileCaptcha(Req r) {
        Store.User user = r.user();
        String mobile = mobile(r);
        if ("old".equals(r.p("type"))) {
            if (!mobile.equals(user.mobile)) {
                throw new ApiError(NO_PERMISSION);
            }
            return server.issueCaptcha(r, "mobile_old", mobile);
        }
        return server.issueCaptcha(r, "mobile_new", unregistered(mobile));
    }

    Object resetMobile(Req r) {
        Store.User user = r.user();
        String mobileNew = r.need("mobileNew", BAD_MOBILE);
        unregistered(mobileNew);
        server.checkCaptcha("mobile_old", user.mobile, r.p("captchaOld"), "mobile_new", mobileNew, r.p("captchaNew"));
        user.mobile = mobileNew;
        return "";
    }

    Object logout(Req r) {
        r.user();
        server.endSession(r.session);
        return "";
    }

    Object userInfo(Req r) {
        if (r.p("userId") == null) {
            return userInfo(r, r.user());
        }
        Store.User user = store.users.get(id(r.p("userId")));
        if (user == null) {
            throw new ApiError(NO_USER);
        }
        return userInfo(r, user);
    }

    Object updateUserInfo(Req r) {
        Store.User u = r.user();
        if (r.p("nickname") != null) {
            u.nickname = r.p("nickname");
        }
        if (r.p("avatar") != null) {
            u.avatar = String.valueOf(picture(r.p("avatar")));
        }
        // the profile form (the one that sends sexId) sends the whole album, none when it is empty
        if (r.has("picture") || r.has("sexId")) {
            u.picture.clear();
            for (String pic : r.list("picture")) {
                u.picture.add(picture(pic));
            }
        }
        if (r.p("sexId") != null) {
            u.sexId = r.i("sexId", 0);
        }
        if (r.p("constellationId") != null) u.constellationId = r.p("constellationId");
        if (r.p("positionProvinceId") != null) u.positionProvinceId = r.p("positionProvinceId");
        if (r.p("positionCityId") != null) u.positionCityId = r.p("positionCityId");
        if (r.p("collegeId") != null) u.collegeId = r.p("collegeId");
        if (r.p("professionId") != null) u.professionId = r.p("professionId");
        for (String key : new String[]{"1", "2"}) {
            if (r.has("tag[" + key + "]")) {
                List<Integer> tags = new ArrayList<Integer>();
                for (String tag : r.list("tag[" + key + "]")) {
                    tags.add(id(tag));
                }
                u.tag.put(key, tags);
            }
        }
        return true;
    }

    /** A stored picture's id; else BAD_PARAM. */
    int picture(String id) {
        if (!store.pictures.containsKey(id(id))) {
            throw new ApiError(BAD_PARAM);
        }
        return id(id);
    }
}
