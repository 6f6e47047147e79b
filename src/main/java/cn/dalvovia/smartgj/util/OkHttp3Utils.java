package cn.dalvovia.smartgj.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the app. The server keeps the login session in a cookie, so the client
 * keeps every cookie a host sets (in memory, per host) and sends it back on later requests.
 */
public class OkHttp3Utils {

    private static OkHttpClient mOkHttpClient;

    private static final Map<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            synchronized (cookieStore) {
                                List<Cookie> kept = new ArrayList<Cookie>();
                                List<Cookie> old = cookieStore.get(url.host());
                                // A new cookie replaces the old one of the same name.
                                if (old != null) {
                                    for (Cookie cookie : old) {
                                        if (!containsName(cookies, cookie.name())) {
                                            kept.add(cookie);
                                        }
                                    }
                                }
                                kept.addAll(cookies);
                                cookieStore.put(url.host(), kept);
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            synchronized (cookieStore) {
                                List<Cookie> cookies = cookieStore.get(url.host());
                                return cookies != null ? new ArrayList<Cookie>(cookies) : new ArrayList<Cookie>();
                            }
                        }
                    })
                    .build();
        }
        return mOkHttpClient;
    }

    private static boolean containsName(List<Cookie> cookies, String name) {
        for (Cookie cookie : cookies) {
            if (cookie.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
