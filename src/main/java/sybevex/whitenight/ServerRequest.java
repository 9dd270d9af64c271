/*
 * Exposes each server endpoint the screens use as a static call that posts a URL-encoded form and
 * wraps the parsed JSON object in a ServerResponse. Most calls pass a parameter map built by
 * Column straight to post. The like calls go through postAsUser, which first registers the device
 * when no user ID is stored, then adds the user ID, NANIMAL and NPOR. Two helpers turn responses
 * into Java lists. The only shared state is the static serverUrl, which prefixes every path.
 */
package sybevex.whitenight;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Запросы к серверу выставки. Каждый вызов выполняется на потоке вызывающего; сбой сети или ответ
 * не 200 дают ServerResponse с jsonObj == null и текстом ошибки в msgError.
 */
public class ServerRequest {

    /**
     * Адрес сервера; по умолчанию заглушка сервера на этой же машине.
     */
    static String serverUrl = "http://localhost:8080/";

    // список животных с поиском по всем полям
    static ServerResponse getListAnimal(Activity cnt, String query) {
        // Starting from Column's field map means the search term is sent along with the usual
        // column parameters.
        HashMap<String, String> params = Column.getFieldsList();
        params.put("search[value]", query);
        return post("animals", params);
    }

    static ServerResponse getAnimalByQrcode(Activity cnt, String url) {
        return post("animals", Column.getFieldsListQrcode(url));
    }

    static ServerResponse getListAnimalGroup(Activity cnt, String group) {
        return post("animals", Column.getFieldsListGroup(group));
    }

    static ServerResponse getListAnimalWin(Activity cnt) {
        return post("animals", Column.getFieldsListWin());
    }

    static ServerResponse getAnimal(Context cnt, String nanimal, String npor) {
        return post("animals", Column.getFieldsListPerfectAnimals(nanimal, npor));
    }

    // животные с наибольшим числом лайков: data из nanimal, npor, cnt
    static ServerResponse getWinListAnimal(Context cnt) {
        // An empty map makes post send an empty form body.
        return post("likes/win", new HashMap<>());
    }

    // текущая группа на ринге: cur_gr и time_set
    static ServerResponse getCurrentGroup(Activity cnt) {
        return post("group", new HashMap<>());
    }

    static ServerResponse isLikeAnimals(Activity cnt, String nanimal) {
        return postAsUser(cnt, "likes/is", nanimal, "");
    }

    static ServerResponse setLikeAnimals(Activity cnt, String nanimal, String npor) {
        return postAsUser(cnt, "likes/set", nanimal, npor);
    }

    static ServerResponse setUnlikeAnimals(Activity cnt, String nanimal, String npor) {
        return postAsUser(cnt, "likes/unset", nanimal, npor);
    }

    // NANIMAL животных, которых лайкнул этот пользователь; при ошибке список пуст
    static List<String> getLikedListAnimal(Activity cnt) {
        List<String> list = new ArrayList<>();
        // Empty NANIMAL and NPOR are sent, so this call also registers the device first if no ID
        // is stored yet.
        ServerResponse response = postAsUser(cnt, "likes/list", "", "");
        if (response.jsonObj != null) {
            JSONArray data = response.jsonObj.optJSONArray(Column.RESPONSE_DATA);
            // The null check sits in the loop condition, so a response without a data array gives
            // an empty list.
            for (int i = 0; data != null && i < data.length(); i++) {
                list.add(data.optString(i));
            }
        }
        return list;
    }

    // участники (владельцы); при ошибке список пуст
    static List<Participants> getListParticipants() {
        List<Participants> list = new ArrayList<>();
        ServerResponse response = post("participants", new HashMap<>());
        try {
            if (response.jsonObj != null) {
                // getJSONArray and getString throw on a missing key, so one bad entry ends the
                // loop and the rows built before it are still returned.
                JSONArray data = response.jsonObj.getJSONArray(Column.RESPONSE_VLADELCY);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject p = data.getJSONObject(i);
                    list.add(new Participants(p.getString(Column.RESPONSE_NAME), p.getString(Column.RESPONSE_URL),
                            p.getString(Column.RESPONSE_PART), p.getString(Column.RESPONSE_P1), p.getString(Column.RESPONSE_P2)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Запрос от имени пользователя. Пока ID не сохранен, устройство сначала регистрируется на
     * сервере, и выданный ID сохраняется.
     */
    private static ServerResponse postAsUser(Activity cnt, String path, String nanimal, String npor) {
        if (Utility.getUserId(cnt).equals("")) {
            HashMap<String, String> info = new HashMap<>();
            info.put("info", Utility.getInfoDevice(cnt));
            ServerResponse response = post("register", info);
            // A failed registration is returned as is, so the caller sees the register error and
            // no ID is stored.
            if (response.jsonObj == null) {
                return response;
            }
            // optString yields an empty string when the result key is missing, and an empty ID
            // fails the check above again on the next call.
            Utility.setUserId(cnt, response.jsonObj.optString(Column.RESPONSE_RESULT));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user", Utility.getUserId(cnt));
        params.put(Column.RESPONSE_NANIMAL, nanimal);
        params.put(Column.RESPONSE_NPOR, npor);
        return post(path, params);
    }

    // POST формы, ответ - объект JSON
    private static ServerResponse post(String path, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries are joined with & in HashMap iteration order, which is unspecified; each
                // key and value is URL-encoded as UTF-8, so a space becomes +.
                body.append(body.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // The path is appended directly, so serverUrl must end in a slash.
            connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            // Both timeouts are in milliseconds: a stalled connect or read fails after 10 seconds
            // with an IOException, which becomes an error response.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The output stream is closed before the response code is read, which completes the
            // request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Any code other than 200 yields no JSON, and msgError holds the code and reason, for
            // example 404 Not Found.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ServerResponse(null, connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // The whole body must be one JSON object; an array or invalid text throws
            // JSONException and becomes an error response.
            return new ServerResponse(new JSONObject(answer.toString("UTF-8")), "");
        } catch (IOException | JSONException e) {
            return new ServerResponse(null, e.toString());
        } finally {
            if (connection != null) {
                // The connection is disconnected on every exit, including the early non-200 return
                // and the error paths.
                connection.disconnect();
            }
        }
    }
}
