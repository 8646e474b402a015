/*
 * Part of the forum server stand-in (see ForumServer): the feedback and Q&A endpoints that
 * business.feedback and qanda call on the forum API hosts, over the data of
 * stubs/feedback-qanda-data.json (held under "feedback" in the server's data): the form's options,
 * the forums and modules to report under, each forum's filters, a section's page of feedback
 * threads and the posting of one with its images, the pages of questions (qanda.api paths,
 * assets/properties/path2.properties), and the newest version that About checks for.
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
        // a user's page, Q&A tab (model.UserQandAList): the questions that miid asked, newest
        // first, paged by page and size
        server.on(api, "/v1/user/questionthreadlist", call -> Reply.ok(userQuestions(feedback, call)));
        // detail.SyncService posts feedback (a thread in a feedback forum) and its images; other
        // forums' threads and uploads go to the endpoints the forum routes have for them
        for (String host : api.split(" ")) {
            ForumServer.Handler forumPost = server.handler(host, "/bbsapp/thread/newthread");
            server.on(host, "/bbsapp/thread/newthread", call -> {
                call.user(server.data); // an encrypted body's parameters are read here
                String fid = call.param("fid");
                if (fid != null && feedback.getAsJsonObject("sections").has(fid)) return Reply.ok(post(server.data, feedback, call));
                return forumPost != null ? forumPost.handle(call) : Reply.ok(Json.error(404, "no forum " + fid));
            });
            if (server.handler(host, "/bbsapp/thread/forumupload") == null) {
                server.on(host, "/bbsapp/thread/forumupload", call -> Reply.ok(upload(server.data, feedback, call)));
            }
        }
        // askeverybody.AskEverybodyPresenter's tab header (qanda.newtablayout.IndexTab): the app
        // keeps its own tabs, so the server names none
        server.on("www.forum.example", "/app/forum/answerTab", call -> Reply.ok(feedback.get("answerTab")));
        // settings, About (util.AppUpdater, POST, the app's version in the query): the newest version,
        // its package and what it changes
        server.on(api, "/bbsapp/setting/version", call -> Reply.ok(Json.ok(feedback.get("update"))));
    }

    /**
     * A new feedback thread from the signed-in user (refused when nobody is): its subject, message,
     * options and attachment ids kept, newest first in its section. Answers its thread_id.
     */
    static JsonObject post(JsonObject data, JsonObject feedback, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        long now = System.currentTimeMillis() / 1000;
        JsonObject thread = new JsonObject();
        synchronized (feedback) {
            JsonArray threads = feedback.getAsJsonArray("threads");
            String id = String.valueOf(9001 + threads.size());
            thread.addProperty("id", id);
            thread.addProperty("fid", call.param("fid"));
            thread.addProperty("typeid", call.param("typeid"));
            thread.addProperty("title", call.param("subject"));
            thread.addProperty("message", call.param("message"));
            thread.addProperty("options", call.param("options"));
            thread.addProperty("attachnew", call.param("attachnew"));
            thread.addProperty("reply", "");
            thread.addProperty("views", "0");
            thread.addProperty("replies", "0");
            thread.addProperty("likes", "0");
            thread.addProperty("url", "/thread-" + id + "-1-1.html");
            thread.addProperty("dateline", now);
            thread.addProperty("lastpost", now);
            thread.addProperty("displayOrder", "0");
            JsonObject author = new JsonObject();
            author.addProperty("avatar", Json.str(user, "avatar"));
            JsonObject group = new JsonObject();
            group.addProperty("name", Json.str(user, "group"));
            author.add("group", group);
            author.addProperty("id", Json.str(user, "uid"));
            author.addProperty("name", Json.str(user, "name"));
            author.addProperty("level", Json.num(user, "level"));
            thread.add("user", author);
            threads.add(thread);
        }
        JsonObject answer = Json.result(200, "", null);
        answer.addProperty("thread_id", Json.str(thread, "id"));
        return answer;
    }

    /**
     * An uploaded file of the signed-in user: kept by its size under "uploads", answered with its
     * new attachment id ({data: [aid]}).
     */
    static JsonObject upload(JsonObject data, JsonObject feedback, Call call) throws Exception {
        if (call.user(data) == null) return Json.error(401, "not signed in");
        synchronized (feedback) {
            if (!feedback.has("uploads")) feedback.add("uploads", new JsonArray());
            JsonArray uploads = feedback.getAsJsonArray("uploads");
            String aid = String.valueOf(50001 + uploads.size());
            JsonObject file = new JsonObject();
            file.addProperty("aid", aid);
            file.addProperty("size", call.body.length);
            uploads.add(file);
            JsonArray ids = new JsonArray();
            ids.add(aid);
            return Json.ok(ids);
        }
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

    static JsonObject userQuestions(JsonObject feedback, Call call) {
        List<JsonObject> mine = new ArrayList<>();
        synchronized (feedback) {
            for (JsonElement e : feedback.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                if (Json.str(q.getAsJsonObject("user"), "id").equals(call.param("miid"))) mine.add(q);
            }
        }
        mine.sort((a, b) -> Double.compare(b.get("dateline").getAsDouble(), a.get("dateline").getAsDouble()));
        int size = Math.max(1, call.intParam("size", 20));
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) list.add(mine.get(i));
        JsonObject pageData = new JsonObject();
        pageData.addProperty("page_count", (mine.size() + size - 1) / size);
        pageData.add("forum_data", list);
        return Json.ok(pageData);
    }

    /**
     * The threads of forum fid (and module typeid, version and stamp name as status when given:
     * the filters), pinned
     * ones (displayOrder above 0) apart on page 1, the rest newest first (by last reply when sort
     * is lastpost), PAGE_SIZE a page.
     */
    static String offered(JsonObject feedback, String fid, String key, String value) {
        JsonElement filters = fid == null ? null : feedback.getAsJsonObject("filters").get(fid);
        for (JsonElement f : filters == null ? new JsonArray() : filters.getAsJsonArray()) {
            if (!key.equals(Json.str(f.getAsJsonObject(), "key"))) continue;
            for (JsonElement v : f.getAsJsonObject().getAsJsonArray("values")) {
                if (Json.str(v.getAsJsonObject(), "value").equals(value)) return value;
            }
        }
        return null;
    }

    static JsonObject section(JsonObject feedback, Call call) {
        String fid = call.param("fid");
        String typeid = call.param("typeid");
        // a filter's value counts when the forum offers it (a filter left unset comes as "null")
        String stamp = offered(feedback, fid, "status", call.param("status"));
        String version = offered(feedback, fid, "version", call.param("version"));
        String order = "lastpost".equals(call.param("sort")) ? "lastpost" : "dateline";
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray sticky = new JsonArray();
        List<JsonObject> threads = new ArrayList<>();
        synchronized (feedback) {
            for (JsonElement e : feedback.getAsJsonArray("threads")) {
                JsonObject t = e.getAsJsonObject();
                if (fid != null && !fid.equals(Json.str(t, "fid"))) continue;
                if (typeid != null && !typeid.isEmpty() && !typeid.equals(Json.str(t, "typeid"))) continue;
                if (stamp != null && !stamp.isEmpty()
                        && !(t.has("stamp") && stamp.equals(Json.str(t.getAsJsonObject("stamp"), "name")))) continue;
                if (version != null && !version.isEmpty() && !version.equals(Json.str(t, "version"))) continue;
                if (Json.num(t, "displayOrder") > 0) sticky.add(t);
                else threads.add(t);
            }
        }
        threads.sort((a, b) -> Long.compare(b.get(order).getAsLong(), a.get(order).getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(threads.size(), page * PAGE_SIZE); i++) {
            JsonObject row = threads.get(i).deepCopy();
            // the first post's pictures, none when the thread has no firstPost
            if (!row.has("firstPost")) row.add("firstPost", new JsonParser().parse("{\"imgUrls\": []}"));
            list.add(row);
        }
        JsonObject known = fid == null ? null : feedback.getAsJsonObject("sections").getAsJsonObject(fid);
        JsonObject section = known == null ? new JsonObject() : known.deepCopy();
        section.add("sticky", page == 1 ? sticky : new JsonArray());
        section.add("list", list);
        return section;
    }
}
