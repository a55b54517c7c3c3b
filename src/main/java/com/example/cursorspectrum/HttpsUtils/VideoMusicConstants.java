/*
 * Holds the server address, the request URL templates and the JSON key names used for video, score
 * and music requests, plus a helper that reads an HTTP response stream into a String. Every URL
 * except the MP3 one is built from SERVER by concatenation. Each template keeps literal arg_
 * tokens in its query, and these must be replaced before the URL is requested.
 */
package com.example.cursorspectrum.HttpsUtils;

import static android.content.ContentValues.TAG;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * All members are static. SERVER is evaluated once, when the class initialises, from the
 * server.url system property, so setting the property later changes neither SERVER nor any URL
 * built from it.
 */
public class VideoMusicConstants {

    /**
     * 服务器地址：系统属性 server.url，未设置时为默认服务器
     */
    public static final String SERVER = System.getProperty("server.url", "https://www.scorehub.example");

    /**
     * 视频接口请求地址
     */
    public static final String videoClassifyOrderUrl = SERVER + "/video/video_classify_order_list?phone_number=arg_phone_number";
    public static final String videoDetailOrderTypeUrl = SERVER + "/video/video_detail_order_type_list?video_type=arg_video_type&phone_number=arg_phone_number";
    /**
     *  视频返回数据键值
     */
    //数据结果码
    public static final String RESPONSE_DATA_check_status = "check_status";
    //绑定状态
    public static final String RESPONSE_DATA_bind_status = "bind_status";
    //返回数据类容
    public static final String RESPONSE_DATA_data = "data";

    /**
     *  视频与曲谱搜索接口请求地址
     */
    public static final String   SearchVideoUrl = SERVER + "/video/video_search_info_list/?video_key=arg_s";
    /**
     * Both search paths end in a slash before the query string, unlike the other templates; arg_s
     * is the token for the search text.
     */
    public static final String   qupuSearchUrl = SERVER + "/qupu/qupu_search_info_list/?qupu_key=arg_s";
    /**
     *  返回数据键值
     */
    public static final String RESPONSE_DATA_style = "style";
    public static final String RESPONSE_DATA_songName = "songName";
    public static final String RESPONSE_DATA_singer = "singer";
    public static final String RESPONSE_DATA_originSinger = "originSinger";
    public static final String RESPONSE_DATA_typeName = "typeName";
    public static final String RESPONSE_DATA_typeEname = "typeEname";
    /**
     *  歌曲搜索接口请求地址
     */
    public static final String   music51SearchUrl = SERVER + "/music/item?keyword=arg_s&page=1";
    /**
     * Differs from music51SearchUrl only in the page parameter, which holds the arg_p token here
     * instead of a fixed 1.
     */
    public static final String   music51LoadUrl = SERVER + "/music/item?keyword=arg_s&page=arg_p";
    public static final String   music51checkActivateUrl = SERVER + "/music/ca?phone_number=arg_phone_number";
    public static final String   music51activateUrl = SERVER + "/music/activate?user_code=arg_user_code&phone_number=arg_phone_number";
    public static final String   music51CheckUrl = SERVER + "/music/cv?app_version_name=arg_name&app_version_code=arg_code";
    public static final String   app_apk_downLoad = SERVER + "/music/download?fileId=musicKing.apk";
    /**
     * An absolute address that is not built from SERVER, so the server.url property does not
     * redirect it; arg_id sits inside the square brackets of the ids parameter.
     */
    public static final String   music51Mp3Url = "https://music.163.com/api/song/enhance/player/url?br=128000&ids=[arg_id]";

    //HttpURLConnection请求后获得的字节流转成String对象
    public static String convertStreamToString(InputStream is) throws IOException {
        // No charset is given, so InputStreamReader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips each line ending and a \n is appended back, so endings are
                // normalised and a non-empty result always ends in \n: "ab\r\ncd" becomes
                // "ab\ncd\n", and an empty stream gives "".
                sb.append((line + "\n"));
            }
        } catch (IOException e) {
            // A read failure is logged and passed on, so callers treat a partial body as the
            // failed request it is, never as a complete one.
            Log.d(TAG, e.getMessage());
            throw e;
        } finally {
            // The stream is closed after both success and failure. A close error is only printed,
            // so it never replaces the returned text or the rethrown read exception.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
