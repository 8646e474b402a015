/*
 * Part of the forum server stand-in (see ForumServer): the feedback and Q&A endpoints that
 * business.feedback and qanda call on the forum API hosts, over the data of
 * stubs/feedback-qanda-data.json (held under "feedback" in the server's data): the form's options,
 * the forums and modules to report under, each forum's filters, a section's page of feedback
 * threads, the pages of questions (qanda.api paths, assets/properties/path2.properties), and the
 * newest version that About checks for.
 */
package forumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import forumserver.ForumServer.Call;
import forumserver.ForumServer.Reply;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class FeedbackRoutes {
    static final String DATA_FILE = "stubs/feedback-qanda-data.json";
    /** Threads a section page holds. */
    static final int PAGE_SIZE = 20;

    private FeedbackRoutes() {
    }

    static void register(ForumServer server) throws Exception {
        JsonObject feedback;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            feedback = new JsonParser().parse(in).getAsJsonObject();
        }
        server.data.add("feedback", feedback);
        String api = ForumRoutes.API;
        // detail.FeedbackOptionLoader: {data: {optionid: option}}
        server.on(api, "/bbsapp/thread/buglistoption", call -> Reply.ok(Json.ok(feedback.get("options"))));
        // detail.ForumNodeLoader: {data: {fid, name, allowpost, children: [module]}}
        server.on(api, "/bbsapp/thread/bugsubs", call -> Reply.ok(Json.ok(feedback.get("forums"))));
        // filter.ForumFilterLoader: {data: [filter]} of the forum fid
        server.on(api, "/bbsapp/thread/getforumfilters", call -> {
            JsonElement filters = feedback.getAsJsonObject("filters").get(String.valueOf(call.param("fid")));
            return Reply.ok(Json.ok(filters == null ? new JsonArray() : filters));
        });
        // feedbacklist.SectionInfo: one page of a forum's threads
        server.on(api, "/bbsapp/thread/buglist", call -> Reply.ok(section(feedback, call)));
        // qandalist.QandABaseResult (code 0): the questions, newest first ("highreward": highest
        // reward first), paged by page and size
        server.on(api, "/bbsapp/qa/list", call -> Reply.ok(questions(feedback, call)));
        server.on(api, "/bbsapp/qa/questionlist", call -> Reply.ok(questions(feedback, call)));
        // settings, About (util.AppUpdater): the newest version, its package and what it changes
        server.on(api, "/bbsapp/setting/version", call -> Reply.ok(Json.ok(feedback.get("update"))));
    }

    static JsonObject questions(JsonObject feedback, Call call) {
        List<JsonObject> all = new ArrayList<>();
        synchronized (feedback) {
            for (JsonElement e : feedback.getAsJsonArray("questions")) all.add(e.getAsJsonObject());
        }
        String key = "highreward".equals(call.param("cond")) ? "rewardprice" : "dateline";
        all.sort((a, b) -> Double.compare(b.get(key).getAsDouble(), a.get(key).getAsDouble()));
        int size = Math.max(1, call.intParam("size", 10));
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject pageData = new JsonObject();
        pageData.addProperty("page", page);
        pageData.addProperty("page_count", (all.size() + size - 1) / size);
        pageData.add("data", list);
        JsonObject result = Json.result(0, "", pageData);
        return result;
    }

    /**
     * The threads of forum fid (and module typeid when given), pinned ones (displayOrder above 0)
     * apart on page 1, the rest newest first (by last reply when orderby is lastpost), PAGE_SIZE
     * a page.
     */
    static JsonObject section(JsonObject feedback, Call call) {
        String fid = call.param("fid");
        String typeid = call.param("typeid");
        String order = "lastpost".equals(call.param("orderby")) ? "lastpost" : "dateline";
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray sticky = new JsonArray();
        List<JsonObject> threads = new ArrayList<>();
        synchronized (feedback) {
            for (JsonElement e : feedback.getAsJsonArray("threads")) {
                JsonObject t = e.getAsJsonObject();
                if (fid != null && !fid.equals(Json.str(t, "fid"))) continue;
                if (typeid != null && !typeid.isEmpty() && !typeid.equals(Json.str(t, "typeid"))) continue;
                if (Json.num(t, "displayOrder") > 0) sticky.add(t);
                else threads.add(t);
            }
        }
        threads.sort((a, b) -> Long.compare(b.get(order).getAsLong(), a.get(order).getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(threads.size(), page * PAGE_SIZE); i++) {
            list.add(threads.get(i));
        }
        JsonObject known = fid == null ? null : feedback.getAsJsonObject("sections").getAsJsonObject(fid);
        JsonObject section = known == null ? new JsonObject() : known.deepCopy();
        section.add("sticky", page == 1 ? sticky : new JsonArray());
        section.add("list", list);
        return section;
    }
}
