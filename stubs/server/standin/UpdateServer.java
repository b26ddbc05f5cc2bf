/*
 * Part of the servers' stand-in (see Servers): the update checker's server, update.example
 * (checkupdate_url in res/values/outside.xml). Keeps the newest published version of each app and
 * platform in memory; publish() puts one there.
 *
 *   GET /app/version?type&platform&appid&version  the newest published version: versionCode,
 *       versionName, url, description; code 1 when none is published
 *       (stubs CheckUpdate.getCheckData, called by fragment/Mine/MineFragment.java:292 checkUpdate())
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateServer {

    private static final Map<String, JSONObject> NEWEST = new ConcurrentHashMap<>();

    private UpdateServer() {
    }

    static void register() {
        Servers.route("update.example", "/app/version", UpdateServer::version);
    }

    /** Publishes a version; an older versionCode than the one published already leaves that one. */
    public static void publish(String appId, String platform, int versionCode, String versionName, String url,
                               String description) {
        JSONObject v = new JSONObject();
        v.put("code", 0);
        v.put("versionCode", versionCode);
        v.put("versionName", versionName);
        v.put("url", url);
        v.put("description", description);
        NEWEST.merge(appId + "/" + platform, v,
                (old, now) -> now.getIntValue("versionCode") >= old.getIntValue("versionCode") ? now : old);
    }

    private static Servers.Response version(Servers.Request r) {
        JSONObject v = NEWEST.get(r.param("appid") + "/" + r.param("platform"));
        if (v == null) {
            JSONObject none = new JSONObject();
            none.put("code", 1);
            none.put("msg", "暂无可用版本");
            return Servers.Response.json(none);
        }
        return Servers.Response.json(v);
    }
}
