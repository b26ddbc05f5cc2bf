/*
 * getTime sends a GET request to the given URL, reads the whole body into memory, decodes it as
 * UTF-8 and parses it with fastjson, then turns the "time" value into a Date.
 */
package com.quasadex.seal.app.config;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 印章服务器的时间（getTime.do 返回 {"time": 毫秒}）。
 */
public class GetServerTime {

    public static Date getTime(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // A body without a "time" key gives null here, which is reported as an IOException
            // instead of a Date of 0.
            Long time = JSON.parseObject(out.toString("UTF-8")).getLong("time");
            if (time == null) {
                throw new IOException("印章服务器没有返回时间");
            }
            return new Date(time);
        } finally {
            // This also runs when getInputStream itself throws, because the finally covers the
            // resource setup.
            conn.disconnect();
        }
    }
}
