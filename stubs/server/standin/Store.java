// Stand-in for the app's remote API: the state the server holds in memory, seeded from data.json.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Store {
    final JSONArray doctors, hospitals, questions, banners, articles, notifications, medicines, accounts, accountLogs, hotWords;
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();  // accessToken → doctor id
    final Map<String, String> codes = new HashMap<>();   // phone → last SMS code sent
    final Map<String, byte[]> uploads = new HashMap<>(); // accessUrl → uploaded bytes
    final File imageDir;                                 // seeded images, served by accessImg.api

    Store(File dataFile) throws IOException {
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8),
                Feature.OrderedField);
        doctors = root.getJSONArray("doctors");
        hospitals = root.getJSONArray("hospitals");
        questions = root.getJSONArray("questions");
        banners = root.getJSONArray("banners");
        articles = root.getJSONArray("articles");
        notifications = root.getJSONArray("notifications");
        medicines = root.getJSONArray("medicines");
        accounts = root.getJSONArray("accounts");
        accountLogs = root.getJSONArray("accountLogs");
        hotWords = root.getJSONArray("hotWords");
        imageDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
    }

    static Stream<JSONObject> each(JSONArray list) {
        return list.stream().map(o -> (JSONObject) o);
    }

    static JSONObject find(JSONArray list, String key, String value) {
        return value == null ? null : each(list).filter(o -> value.equals(o.getString(key))).findFirst().orElse(null);
    }

    /** One more than the highest numeric id in the list. */
    static String nextId(JSONArray list, String key) {
        return String.valueOf(each(list).mapToLong(o -> o.getLongValue(key)).max().orElse(0) + 1);
    }

    /** A copy holding only the given keys that are present. */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String key : keys) {
            if (src.get(key) != null) {
                out.put(key, src.get(key));
            }
        }
        return out;
    }

    /** Page {@code index} (1-based) of {@code pageSum} items, with the total count. */
    static JSONObject page(List<JSONObject> items, String index, String pageSum) {
        int size = pageSum == null ? 10 : Integer.parseInt(pageSum);
        int from = (index == null ? 0 : Integer.parseInt(index) - 1) * size;
        JSONObject out = new JSONObject(true);
        out.put("objects", items.stream().skip(from).limit(size).collect(Collectors.toList()));
        out.put("count", items.size());
        return out;
    }

    JSONObject doctorByToken(String token) {
        return token == null ? null : find(doctors, "id", tokens.get(token));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
