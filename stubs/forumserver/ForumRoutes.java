/*
 * Part of the forum server stand-in (see ForumServer): its endpoints, one handler per host and
 * path, each computing its answer from the request and the in-memory data. To add an endpoint,
 * add one server.on(HOSTS, PATH, handler) line here. Paths of the form /bbsapp/MODULE/ACTION are
 * matched with any /v/N/key/value... after them; those pairs arrive in call.params.
 */
package forumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer.Call;
import forumserver.ForumServer.Reply;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;

final class ForumRoutes {
    /** The hosts that serve the forum API (/bbsapp/..., /v1/...), as the app's code names them. */
    static final String API = "api.bbs.example api.forum.example forum.example www.forum.example bbs.forum.example"
            + " api.community.example api.bbs.community.example api.xiaomi.cn";
    /** The hosts of the forum's web pages, as the app's code names them. */
    static final String WEB = "forum.example bbs.forum.example bbs.community.example wan.forum.example";
    /** Where the plug-in packages that the build makes are served from. */
    static final String PLUGIN_DIR = "target/plugins";

    private ForumRoutes() {
    }

    static void register(ForumServer server) throws Exception {
        JsonObject data = server.data;
        server.serveDirectory("/plugins/", new File(PLUGIN_DIR));

        // splash: model.SplashInfo
        server.on(API, "/bbsapp/cms/welcome", call -> Reply.ok(Json.ok(data.get("splash"))));
        // at each start of MainActivity: the main tabs' config (entity.MainTabConfigInfo: each tab's
        // name and the page type it names), the report types (ui.ForumReportDialogFragment's reasons)
        // and the signed-in user's own update (model.api.SettingApi.checkUserUpdate)
        server.on(API, "/bbsapp/setting/maintabs", call -> Reply.ok(Json.ok(data.get("main_tabs"))));
        server.on(API, "/bbsapp/manage/getreporttype", call -> {
            JsonObject types = new JsonObject();
            types.add("report_type", data.get("report_types"));
            return Reply.ok(Json.ok(types));
        });
        server.on(API, "/bbsapp/setting/version_sp", call -> Reply.ok(userUpdate(data, call)));
        // the essays read (service.CheckPointService: {tid: time read}), kept in data.reveals
        server.on(API, "/bbsapp/reveal/statistic", call -> Reply.ok(reveal(data, call)));

        // home tab: HomeBean (code "0"), the threads newest first, paged by page and size
        server.on(API, "/v1/home/gethomelist", call -> Reply.ok(homeList(data, call)));
        server.on(API, "/v1/home/getentrydata", call -> Reply.ok(Json.ok(new JsonObject())));

        // boards tab: model.BoardInfoList, and the unread message counts
        server.on(API, "/bbsapp/forum/boardlist", call -> Reply.ok(Json.ok(boardList(data, call.user(data)))));
        // messages: by "mod", the unread counts, a page of system / reply / like messages, a page of
        // private dialogues, and marking every message of a type read
        server.on(API, "/bbsapp/user/message", call -> Reply.ok("privatemessagedialog".equals(call.param("mod"))
                ? chatDialog(data, call) : message(data, call)));

        // my tab: tools, statistics, sign-in state, sign-in, registering the forum user
        server.on(API, "/v1/user/mytools", call -> Reply.ok(Json.ok(data.get("mytools"))));
        server.on(API, "/bbsapp/user/userdatastatis", call -> Reply.ok(userStats(data, call)));
        // (model.QiandaoApiManager's sign_now signs first, then answers the same state as model.QiandaoSuccessInfo)
        server.on(API, "/bbsapp/user/sign", call -> Reply.ok(call.path.contains("/op/sign_now") ? signNow(data, call)
                : "list".equals(call.param("op")) ? signList(data, call) : signInfo(data, call)));
        server.on(API, "/bbsapp/user/addsign", call -> Reply.ok(addSign(data, call)));
        server.on(API, "/bbsapp/user/mysign", call -> Reply.ok(mySign(data, call)));
        server.on(API, "/bbsapp/user/signrecord", call -> Reply.ok(signRecord(data, call)));
        server.on(API, "/bbsapp/user/getgoodslist", call -> Reply.ok(Json.ok(data.getAsJsonArray("goods"))));
        server.on(API, "/bbsapp/user/getgoods", call -> Reply.ok(goods(data, call)));
        server.on(API, "/bbsapp/user/exchangeproduct", call -> Reply.ok(exchange(data, call)));
        server.on(API, "/bbsapp/user/totalcoin", call -> Reply.ok(totalCoin(data, call)));
        server.on(API, "/bbsapp/user/getuserwelfare", call -> Reply.ok(welfare(data, call)));
        server.on(API, "/bbsapp/user/addawardaddress", call -> Reply.ok(awardAddress(data, call)));
        server.on(API, "/bbsapp/user/getsigndesc", call -> Reply.ok(Json.ok(new JsonPrimitive(
                "每天签到一次，得5经验|连续签到7天可得礼包|断签后从第1天重新计算"))));
        server.on(API, "/bbsapp/user/register", call -> Reply.ok(register(data, call)));

        // followers and following (MyStuffListInfo rows, paged), the follow state, following and
        // unfollowing a user as the signed-in user
        server.on(API, "/v1/user/fanlist", call -> Reply.ok(userList(data, call, "fans")));
        server.on(API, "/v1/user/followlist", call -> Reply.ok(userList(data, call, "follows")));
        server.on(API, "/bbsapp/fans/isfollowuser", call -> Reply.ok(isFollow(data, call)));
        server.on(API, "/bbsapp/fans/addfollow", call -> Reply.ok(follow(data, call, true)));
        server.on(API, "/bbsapp/fans/cancelfollow", call -> Reply.ok(follow(data, call, false)));
        // users to follow after following miid (EssayRecommendUserInfo rows): the others that the
        // signed-in user does not follow yet
        server.on(API, "/bbsapp/user/recommenduser", call -> Reply.ok(recommendUsers(data, call)));

        // a user's profile (model.BbsUserInfoDetail): ismaster when it is the signed-in user's own
        server.on(API, "/bbsapp/user/getuserinfo", call -> Reply.ok(userInfo(data, call)));

        // the boards a user follows (model.MyForumListInfo rows, paged); following and unfollowing a
        // board as the signed-in user (activity.forum.model.FollowResult)
        server.on(API, "/v1/user/followforumlist", call -> Reply.ok(followedBoards(data, call)));
        server.on(API, "/bbsapp/fans/addfollowforum", call -> Reply.ok(followBoard(data, call, true)));
        server.on(API, "/bbsapp/fans/cancelfollowforum", call -> Reply.ok(followBoard(data, call, false)));
        server.on(API, "/bbsapp/fans/isfollowforum", call -> Reply.ok(isFollowBoard(data, call)));

        // another user's page: their threads, newest first (model.UserThreadList), paged by offset
        server.on(API, "/v1/user/threadlist", call -> Reply.ok(userThreadList(data, call)));

        // the profile editor, as the signed-in user: nickname, one field (mod = data), several
        // fields at once (data: a JSON object of fields), and real-name certification
        server.on(API, "/bbsapp/user/modifynickname", call -> Reply.ok(editProfile(data, call, "nickname")));
        server.on(API, "/bbsapp/user/editprofile", call -> Reply.ok(editProfile(data, call, "one")));
        server.on(API, "/bbsapp/user/multieditprofile", call -> Reply.ok(editProfile(data, call, "many")));
        server.on(API, "/bbsapp/user/realauth", call -> Reply.ok(editProfile(data, call, "realauth")));

        // favourites: a user's favourite threads (FavoriteListItem, code 0, paged); favouring,
        // removing and checking a thread as the signed-in user (check: 200 favoured, 100 not)
        server.on(API, "/v1/user/getfavorlist", call -> Reply.ok(favoriteList(data, call)));
        server.on(API, "/bbsapp/user/favorthread", call -> Reply.ok(favorThread(data, call)));

        // the thread screen (activity.ForumViewerActivity): a thread with its content rows
        // (forum.model.BbsThreadDetail), its replies paged (BbsThreadReplyList); replying, liking
        // and voting as the signed-in user
        server.on(API, "/bbsapp/thread/threaddetail", call -> Reply.ok(threadDetail(data, call)));
        server.on(API, "/bbsapp/thread/postlist", call -> Reply.ok(replyPage(data, call)));
        server.on(API, "/bbsapp/thread/newreply", call -> Reply.ok(onThread(data, call, ForumRoutes::newReply)));
        // a reply with all its own replies (mod/getpostdetailinfo); replying to a reply (mod/add)
        server.on(API, "/bbsapp/thread/postreply", call -> Reply.ok(call.path.endsWith("/mod/add")
                ? addPostReply(data, call) : postDetail(data, call)));
        server.on(API, "/bbsapp/thread/likethread", call -> Reply.ok(onThread(data, call, ForumRoutes::likeThread)));
        // liking a reply of thread tid (ThreadApi.like, mod/like): the reply pid's own likes
        server.on(API, "/bbsapp/thread/addLike", call -> Reply.ok(onThread(data, call, ForumRoutes::likeReply)));
        server.on(API, "/bbsapp/user/checkvote", call -> Reply.ok(vote(data, call, false)));
        server.on(API, "/bbsapp/user/vote", call -> Reply.ok(vote(data, call, true)));
        server.on(API, "/bbsapp/user/joinactivity", call -> Reply.ok(joinActivity(data, call)));
        // reporting a thread with a reason type (ui.ForumReportDialogFragment): data.report 1 when already reported
        server.on(API, "/bbsapp/manage/reportthread", call -> Reply.ok(onThread(data, call, ForumRoutes::reportThread)));
        // reporting a reply pid of thread tid (the reply's menu, the same dialog): kept on the reply, data.report 1 when already reported
        server.on(API, "/bbsapp/manage/reportpost", call -> Reply.ok(onThread(data, call, ForumRoutes::reportReply)));
        // the built-in editor's coins (editor.task.GetCoinsTask): the signed-in user's gold
        server.on(API, "/bbsapp/user/getmycoins", call -> Reply.ok(totalCoin(data, call)));

        // my gold, my experience (the signed-in user's logs, newest first, paged) and the task centre
        server.on(API, "/bbsapp/user/coinlog", call -> Reply.ok(userLog(data, call, "coin_logs", "maxpage", 10)));
        server.on(API, "/bbsapp/user/explog", call -> Reply.ok(userLog(data, call, "exp_logs", "max_page", 20)));
        server.on(API, "/bbsapp/user/tasks", call -> Reply.ok(Json.ok(data.get("tasks"))));

        // plug-in infos: plugin.PluginInfo, the package served from PLUGIN_DIR
        server.on(API, "/bbsapp/forum/submodule", call -> Reply.ok(pluginInfo(data, call)));
        // every plug-in's info at once, for plugin.PluginDownloadManager's pre-download (plugin.syncer.url)
        server.on(API, "/api/plugin/artimes", call -> Reply.ok(pluginInfos(data)));

        // search plug-in (300001): threads whose subject or author holds the keyword, in the order asked for, paged
        server.on(API, "/bbsapp/thread/search", call -> Reply.ok(Json.ok(search(data, call))));

        // admin user plug-in (400001): a user's threads, paged (also model.BbsApiManager's own
        // list); a moderator changes a user's status and deletes threads with a reason
        server.on(API, "/bbsapp/user/userthreadlist", call -> Reply.ok(userThreads(data, call)));
        server.on(API, "/bbsapp/manage/changeuserstatus", call -> Reply.ok(changeUserStatus(data, call)));
        server.on(API, "/bbsapp/manage/multideletethread", call -> Reply.ok(deleteThreads(data, call)));
        // a thread deleted by its own author from the thread screen (ThreadApi.deleteThread)
        server.on(API, "/bbsapp/thread/delete", call -> Reply.ok(onThread(data, call, (me, t, c) -> deleteOwnThread(data, me, t, c))));

        // editor plug-in (100001): a board's thread categories; an image uploaded for a new thread,
        // and the new thread as the signed-in user, with its uploaded images by [attachimg]aid
        // (model.ThreadTypeList, also the board page's thread tabs)
        server.on(API, "/bbsapp/forum/typelist", call -> Reply.ok(threadTypes(data, call)));
        server.on(API, "/bbsapp/thread/newimage", call -> Reply.ok(newImage(data, call)));
        server.on(API, "/bbsapp/thread/newthread", call -> Reply.ok(newThread(data, call)));

        // attachments and images: the placeholder image, counting each attachment's downloads
        server.on("cdn.forum.example attach.forum.example", "/b2c-bbs/cn/attachment", call -> attachment(data, call));
        // an attachment's download address, by its aid (activity.forum.download.DownloadService)
        server.on(API, "/bbsapp/thread/getattach", call -> Reply.ok(attachmentUrl(data, call)));
        // a new picture for the signed-in user (model.BbsApiManager.sendAvatar, a multipart upload
        // with the signed fields): kept as an attachment, which becomes the user's avatar
        server.on(API, "/bbsapp/user/modifyavatar", call -> Reply.ok(modifyAvatar(data, call)));
        // the app's own stats (util.TrackUtil.track2): each hit's fields kept in data.stats
        server.on("stats.example", "/js/mstr.js", call -> {
            JsonObject hit = new JsonObject();
            for (java.util.Map.Entry<String, String> p : call.params.entrySet()) hit.addProperty(p.getKey(), p.getValue());
            data.getAsJsonArray("stats").add(hit);
            return new Reply(200, "application/javascript", new byte[0]);
        });

        // web pages that plug-in 500001 opens by root_url (member centre, sign-in tasks, threads,
        // rich text): the page the path names, with its title, links and a JS bridge call
        server.on(WEB, "/app", call -> webPage(data, call));

        pluginParts(server, data);
        payment(server, data);
        mainScreens(server, data);
        FeedbackRoutes.register(server);
    }

    // ---- plug-ins 003 pandora, 006 reply hide, 009 webview ----

    private static void pluginParts(ForumServer server, JsonObject data) {
        // pandora's home (model.CmsApiManager): the threads newest first as feed rows, paged by page
        // and offset, the threads' pictures as the gallery and the hot boards as the grid
        server.on(API, "/bbsapp/forum/homepage", call -> Reply.ok(homePage(data, call)));
        // reply hide (ReplyHideApiHelper): a thread's hidden replies (its "hidden_replies", each
        // with the status that hid it), paged by page and offset, for moderators only
        server.on(API, "/bbsapp/thread/gethidereply", call -> Reply.ok(hiddenReplies(data, call)));
    }

    private static JsonObject hiddenReplies(JsonObject data, Call call) throws Exception {
        if (moderator(data, call) == null) return refused(403, "only moderators see the hidden replies");
        JsonObject t = Json.find(data, "threads", "tid", call.param("tid"));
        if (t == null) return refused(439, "the thread was deleted");
        JsonArray hidden = t.has("hidden_replies") ? t.getAsJsonArray("hidden_replies") : new JsonArray();
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("offset", 20));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hidden.size(), page * size); i++) {
            JsonObject r = hidden.get(i).getAsJsonObject();
            JsonObject author = Json.find(data, "users", "uid", Json.str(r, "authorid"));
            JsonObject row = new JsonObject();
            row.add("post_id", r.get("pid"));
            row.add("thread_id", t.get("tid"));
            row.add("authorid", r.get("authorid"));
            row.addProperty("author", Json.str(author, "name"));
            row.addProperty("authorgroup", Json.str(author, "group"));
            row.addProperty("avatar", Json.str(author, "avatar"));
            row.add("dateline", r.get("dateline"));
            row.add("position", r.get("position"));
            row.add("status", r.get("status"));
            JsonArray content = new JsonArray();
            JsonObject text = new JsonObject();
            text.addProperty("type", "text");
            text.add("txt", r.get("message"));
            content.add(text);
            row.add("content", content);
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("page_count", (hidden.size() + size - 1) / size);
        o.addProperty("hide_count", hidden.size());
        o.add("forum_data", rows);
        return Json.ok(o);
    }

    private static JsonObject homePage(JsonObject data, Call call) {
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("offset", 20));
        JsonArray threads = data.getAsJsonArray("threads");
        JsonArray digests = new JsonArray();
        JsonArray gallery = new JsonArray();
        for (int i = threads.size() - 1; i >= 0; i--) {
            JsonObject t = threads.get(i).getAsJsonObject();
            JsonObject action = new JsonObject();
            action.addProperty("action_type", "thread");
            action.add("tid", t.get("tid"));
            int n = threads.size() - 1 - i;
            if (n >= (page - 1) * size && n < page * size) {
                JsonObject row = threadItem(data, t);
                row.addProperty("view_type", 1);
                row.add("summary", t.get("message"));
                row.addProperty("replies", String.valueOf(t.getAsJsonArray("replies").size()));
                row.add("action", action);
                digests.add(row);
            }
            for (JsonElement img : t.has("images") ? t.getAsJsonArray("images") : new JsonArray()) {
                JsonObject g = new JsonObject();
                g.add("image", img);
                g.add("action", action);
                gallery.add(g);
            }
        }
        JsonArray grid = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("boards")) {
            JsonObject b = e.getAsJsonObject();
            if (!b.get("hot").getAsBoolean()) continue;
            JsonObject action = new JsonObject();
            action.addProperty("action_type", "forum");
            action.add("fid", b.get("fid"));
            action.add("name", b.get("name"));
            action.add("navimg", b.get("navimg"));
            JsonObject cell = new JsonObject();
            cell.add("title", b.get("name"));
            cell.add("icon", b.get("navimg"));
            cell.add("action", action);
            grid.add(cell);
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.add("digest_list", digests);
        o.add("gallery_list", gallery);
        o.add("grid_list", grid);
        return Json.ok(o);
    }

    private static JsonObject topNumbers(JsonObject data) {
        int replies = 0;
        for (JsonElement t : data.getAsJsonArray("threads")) {
            replies += t.getAsJsonObject().getAsJsonArray("replies").size();
        }
        JsonArray list = new JsonArray();
        String[][] counts = {{"主题", String.valueOf(data.getAsJsonArray("threads").size())},
                {"回复", String.valueOf(replies)}, {"用户", String.valueOf(data.getAsJsonArray("users").size())}};
        for (String[] c : counts) {
            JsonObject n = new JsonObject();
            n.addProperty("name", c[0]);
            n.addProperty("amount", c[1]);
            list.add(n);
        }
        JsonObject o = new JsonObject();
        o.add("topNumbers", list);
        return o;
    }

    // ---- main screens: the gallery, survey and old sign-in screens (activity/, fragment/) ----

    private static void mainScreens(ForumServer server, JsonObject data) {
        // the gallery tab (model.api.GalleryApi, data.gallery): the photo stream newest first,
        // paged; a photo's detail with its comments; commenting and liking as the signed-in user;
        // the upload form's types and activities; uploading a photo; an author's photos
        server.on(API, "/bbsapp/pai/homepage", call -> Reply.ok(Json.ok(galleryHome(data, call))));
        server.on(API, "/bbsapp/pai/photodetail", call -> Reply.ok(photoDetail(data, call)));
        server.on(API, "/bbsapp/pai/comment", call -> Reply.ok(photoComment(data, call)));
        server.on(API, "/bbsapp/pai/like", call -> Reply.ok(photoLike(data, call)));
        server.on(API, "/bbsapp/pai/getuploadtype", call -> Reply.ok(Json.ok(uploadTypes(data))));
        server.on(API, "/bbsapp/pai/upload", call -> Reply.ok(photoUpload(data, call)));
        server.on(API, "/bbsapp/pai/userdetail", call -> Reply.ok(galleryAuthor(data, call)));
        server.on(API, "/bbsapp/pai/activity", call -> Reply.ok(galleryActivity(data, call)));

        // a private dialogue (model.ChatApiManager): its messages, and sending one as the signed-in user
        server.on(API, "/bbsapp/user/sendmessage", call -> Reply.ok(sendMessage(data, call)));

        // a board's thread list (activity.BbsNewsListActivity, code 0): its threads by cond (hot:
        // most replies and views, latest: newest, digest: digests only), the pinned ones apart,
        // paged; and the board's header numbers
        server.on(API, "/v1/forum/threadlist", call -> Reply.ok(boardThreads(data, call)));
        // without fid: the forum's own counts (pandora's boards header, model.BbsApiManager.getBoardTopNumbers)
        server.on(API, "/bbsapp/forum/statistics", call -> Reply.ok(call.param("fid") == null
                ? Json.ok(topNumbers(data)) : boardStatistics(data, call)));

        // essays (model.api.EssayApi, data.essays): uploading an essay's picture, publishing an essay
        // (p_tid: the essay or thread it forwards), an essay's page (ForumViewerActivity, code 100
        // once it is gone) and deleting one's own (kept in data.deleted_essays)
        server.on(API, "/bbsapp/feeling/uploadimg", call -> Reply.ok(essayImage(data, call)));
        server.on(API, "/bbsapp/feeling/add", call -> Reply.ok(essayAdd(data, call)));
        server.on(API, "/bbsapp/feeling/detail", call -> Reply.ok(essayDetail(data, call)));
        server.on(API, "/bbsapp/feeling/delete", call -> Reply.ok(essayDelete(data, call)));
        // one essay by its tid as a UserEssayData (UserApi.getSingleEssay, on an add_action)
        server.on(API, "/bbsapp/user/simpleDetail", call -> Reply.ok(singleEssay(data, call)));

        // the shake lottery (model.ActivityApiManager, data.lottery), at the URLs that the activity
        // config names: the rounds with the server's time, and a draw as the signed-in user
        server.on(API, "/bbsapp/activity/lotterytime", call -> Reply.ok(lotteryTime(data)));
        server.on(API, "/bbsapp/activity/lottery", call -> Reply.ok(lotteryDraw(data, call)));

        // the survey tab (model.api.WanApi, data.surveys): the surveys paged by page and offset,
        // the recommended ones, and the prime surveys' page (those running, and the banner)
        server.on(API, "/bbsapp/wan/activities", call -> Reply.ok(Json.ok(surveyPage(data, call))));
        server.on(API, "/bbsapp/wan/recommend", call -> Reply.ok(Json.ok(surveyRecommend(data))));
        server.on(API, "/bbsapp/wan/homepage", call -> Reply.ok(Json.ok(surveyHome(data))));

        // the essay feed (fragment.EssayFragment through model.api.FeedApi, data.essays): newest
        // first, ten at a time; get_type 1 the newest, 2 those older than last_fid, 3 those newer
        server.on(API, "/bbsapp/feed/list", call -> Reply.ok(essayFeed(data, call)));
        // a user's essays (activity.user.adapter.UserEssayAdapter): newest first, paged
        server.on(API, "/bbsapp/user/userfeelinglist", call -> Reply.ok(userEssays(data, call)));
    }

    /** The essays as forum.model.UserEssayData: each an EssayData of its author and its feeling. */
    private static JsonObject essayFeed(JsonObject data, Call call) throws Exception {
        JsonArray essays = data.has("essays") ? data.getAsJsonArray("essays") : new JsonArray();
        int type = call.intParam("get_type", 1);
        long last = call.intParam("last_fid", 0);
        JsonArray feelings = new JsonArray();
        for (int i = essays.size() - 1; i >= 0 && feelings.size() < 10; i--) {
            JsonObject essay = essays.get(i).getAsJsonObject();
            long id = Long.parseLong(Json.str(essay, "id"));
            if (type == 2 && id >= last || type == 3 && id <= last) continue;
            feelings.add(essayRow(data, essay, call));
        }
        JsonObject page = new JsonObject();
        page.addProperty("type", 0);
        page.add("feelings", feelings);
        return Json.ok(page);
    }

    /** The essays of miid as forum.model.UserEssayData, newest first: page page_index of page_size. */
    private static JsonObject userEssays(JsonObject data, Call call) throws Exception {
        JsonArray essays = data.has("essays") ? data.getAsJsonArray("essays") : new JsonArray();
        JsonArray mine = new JsonArray();
        for (int i = essays.size() - 1; i >= 0; i--) {
            if (Json.str(essays.get(i).getAsJsonObject(), "miid").equals(call.param("miid"))) mine.add(essays.get(i));
        }
        int page = Math.max(1, call.intParam("page_index", 1));
        int size = Math.max(1, call.intParam("page_size", 20));
        JsonArray feelings = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            feelings.add(essayRow(data, mine.get(i).getAsJsonObject(), call));
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", 0);
        o.addProperty("totalPage", (mine.size() + size - 1) / size);
        o.add("feelings", feelings);
        return Json.ok(o);
    }

    /** One essay as a UserEssayData of one row. */
    private static JsonObject singleEssay(JsonObject data, Call call) throws Exception {
        JsonObject essay = essay(data, call.param("tid"));
        if (essay == null) return Json.error(100, "该微帖已被删除");
        JsonObject o = new JsonObject();
        o.addProperty("type", 0);
        o.add("feelings", new JsonArray());
        o.getAsJsonArray("feelings").add(essayRow(data, essay, call));
        return Json.ok(o);
    }

    /** An essay's page as a forum.model.EssayDetail: its row, with no replies (the stand-in keeps none for essays). */
    private static JsonObject essayDetail(JsonObject data, Call call) throws Exception {
        JsonObject essay = essay(data, call.param("tid"));
        if (essay == null) return Json.error(100, "该微帖已被删除");
        JsonObject detail = essayRow(data, essay, call);
        detail.addProperty("page", String.valueOf(call.intParam("page", 1)));
        detail.add("pidData", new JsonArray());
        detail.add("replys", new JsonArray());
        detail.addProperty("moreReply", 0);
        detail.add("canBeForward", detail.get("forward"));
        return Json.ok(detail);
    }

    /** Deletes the signed-in user's own essay feeling_id (a moderator's, any essay): it moves to data.deleted_essays. */
    private static JsonObject essayDelete(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        JsonObject essay = essay(data, call.param("feeling_id"));
        if (essay == null) return Json.error(100, "该微帖已被删除");
        if (!Json.str(essay, "miid").equals(Json.str(me, "uid")) && moderator(data, call) == null) return Json.error(403, "not the author");
        moveToDeleted(data, "essays", "deleted_essays", essay, call.param("reason"));
        return Json.result(200, "删除成功", new JsonObject());
    }

    /** The essay of the id, or null when there is none (any more). */
    private static JsonObject essay(JsonObject data, String id) {
        return data.has("essays") ? Json.find(data, "essays", "id", String.valueOf(id)) : null;
    }

    /** Moves item from data's list to its deleted list (made when missing), with the reason given (null: none). */
    private static void moveToDeleted(JsonObject data, String list, String deletedList, JsonObject item, String reason) {
        if (!data.has(deletedList)) data.add(deletedList, new JsonArray());
        data.getAsJsonArray(list).remove(item);
        if (reason != null) item.addProperty("reason", reason);
        data.getAsJsonArray(deletedList).add(item);
    }

    /**
     * One essay as a forum.model.EssayData: its author and its feeling, how often it was forwarded and,
     * for a forward, the card of what it forwards (an essay, a thread, or deleted when that is gone).
     * The author's isFan is the signed-in user's: 1 following them, 0 for their own essay, else -1.
     */
    private static JsonObject essayRow(JsonObject data, JsonObject essay, Call call) throws Exception {
        JsonObject user = Json.find(data, "users", "uid", Json.str(essay, "miid"));
        JsonObject me = call.user(data);
        JsonObject author = new JsonObject();
        author.addProperty("miid", Json.str(user, "uid"));
        author.addProperty("isFan", me == user ? 0 : holds(me, "follows", Json.str(user, "uid")) ? 1 : -1);
        author.addProperty("username", Json.str(user, "name"));
        author.addProperty("avatar", Json.str(user, "avatar"));
        author.addProperty("grouptitle", Json.str(user, "group"));
        JsonObject feeling = new JsonObject();
        feeling.addProperty("threadId", Json.str(essay, "id"));
        feeling.addProperty("message", Json.str(essay, "message"));
        feeling.addProperty("dateline", Json.str(essay, "dateline"));
        feeling.add("images", essay.get("images"));
        JsonObject like = new JsonObject();
        like.addProperty("isLike", false);
        like.addProperty("likeCount", 0);
        feeling.add("likeStatus", like);
        int forwards = 0;
        for (JsonElement e : data.getAsJsonArray("essays")) {
            if (Json.str(e.getAsJsonObject(), "p_tid").equals(Json.str(essay, "id"))) forwards++;
        }
        feeling.addProperty("forwardTimes", forwards);
        JsonObject row = new JsonObject();
        row.add("author", author);
        row.add("feeling", feeling);
        row.addProperty("forward", true);
        String forwarded = Json.str(essay, "p_tid");
        if (!forwarded.isEmpty()) {
            JsonObject card = new JsonObject(); // as forum.model.CardBean
            card.addProperty("threadId", forwarded);
            JsonObject original = Json.find(data, "essays", "id", forwarded);
            JsonObject thread = original == null ? Json.find(data, "threads", "tid", forwarded) : null;
            if (original != null) {
                card.addProperty("type", "feeling");
                card.add("message", original.get("message"));
                card.add("images", original.get("images"));
                card.add("authorId", original.get("miid"));
            } else if (thread != null) {
                card.addProperty("type", "thread");
                card.add("title", thread.get("subject"));
                card.add("message", thread.get("message"));
                card.add("authorId", thread.get("authorid"));
            } else {
                card.addProperty("type", "deleted");
                boolean wasThread = data.has("deleted_threads") && Json.find(data, "deleted_threads", "tid", forwarded) != null;
                card.addProperty("deleteText", wasThread ? "该主题已被删除！" : "该微帖已被删除！");
                row.addProperty("forward", false);
            }
            if (card.has("authorId")) card.addProperty("author", Json.str(Json.find(data, "users", "uid", Json.str(card, "authorId")), "name"));
            row.add("card", card);
        }
        return row;
    }

    /**
     * The old sign-in screen's state (model.SignData): days in a row, days in all, the day's rank
     * among those signed, five experience today and tomorrow, and the days signed, newest first.
     */
    private static JsonObject signList(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        int rank = 0;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (signedToday(e.getAsJsonObject())) rank++;
            if (e.getAsJsonObject() == user) break;
        }
        JsonObject detail = new JsonObject();
        detail.add("days", user.get("sign_days"));
        detail.add("tdays", user.get("sign_total"));
        detail.addProperty("status", signedToday(user) ? 1 : 0);
        detail.addProperty("rank", signedToday(user) ? rank : 0);
        JsonArray reward = new JsonArray();
        reward.add("5经验");
        detail.add("reward", reward);
        detail.add("reward_tomorrow", reward);
        JsonArray list = new JsonArray();
        JsonArray dates = user.has("signed_dates") ? user.getAsJsonArray("signed_dates") : new JsonArray();
        for (int i = dates.size() - 1; i >= 0; i--) {
            JsonObject day = new JsonObject();
            day.add("date_str", dates.get(i));
            day.addProperty("type", 1);
            list.add(day);
        }
        JsonObject o = new JsonObject();
        o.add("sign_data", detail);
        o.add("sign_list", list);
        return Json.ok(o);
    }

    /**
     * The private message that opens a dialogue between the signed-in user and another: by its
     * id (dialog_id), else the first between the two (miid). The dialogue's later messages are in
     * its "replies".
     */
    private static JsonObject dialogue(JsonObject data, JsonObject me, String dialogId, String other) {
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            boolean mine = Json.str(m, "to").equals(Json.str(me, "uid")) || Json.str(m, "from").equals(Json.str(me, "uid"));
            boolean withOther = Json.str(m, "to").equals(other) || Json.str(m, "from").equals(other);
            if (Json.str(m, "type").equals("private") && mine
                    && (dialogId != null ? Json.str(m, "id").equals(dialogId) : withOther)) return m;
        }
        return null;
    }

    /** A page of a dialogue (model.ChatDetailInfo rows, type 2 for the user's own), oldest first within the newest page. */
    private static JsonObject chatDialog(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        JsonObject first = dialogue(data, me, call.param("dialog_id"), call.param("miid"));
        JsonArray all = new JsonArray();
        if (first != null) {
            all.add(first);
            if (first.has("replies")) all.addAll(first.getAsJsonArray("replies"));
        }
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("offset", 20));
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, all.size() - page * size); i < all.size() - (page - 1) * size; i++) {
            JsonObject m = all.get(i).getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("type", Json.str(m, "from").equals(Json.str(me, "uid")) ? 2 : 1);
            row.addProperty("avatar", Json.str(Json.find(data, "users", "uid", Json.str(m, "from")), "avatar"));
            row.add("msg", m.get("text"));
            row.addProperty("time", m.has("dateline") ? Json.num(m, "dateline") : 0);
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.add("messagelist", list);
        return Json.ok(o);
    }

    /** A message to to_miid: added to the dialogue (dialog_id, else the two users' first one), or opening a new one. */
    private static JsonObject sendMessage(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        String to = call.param("to_miid");
        String text = call.param("message") == null ? "" : call.param("message").trim();
        if (Json.find(data, "users", "uid", to) == null || text.isEmpty()) {
            return Json.result(400, "", new JsonPrimitive("no such user or no message"));
        }
        JsonObject m = new JsonObject();
        m.add("from", me.get("uid"));
        m.addProperty("to", to);
        m.addProperty("text", text);
        m.addProperty("dateline", System.currentTimeMillis() / 1000);
        JsonObject first = dialogue(data, me, call.param("dialog_id"), to);
        if (first != null) {
            if (!first.has("replies")) first.add("replies", new JsonArray());
            first.getAsJsonArray("replies").add(m);
        } else {
            JsonArray messages = data.getAsJsonArray("messages");
            m.addProperty("id", String.valueOf(301 + messages.size()));
            m.addProperty("type", "private");
            m.addProperty("read", false);
            messages.add(m);
        }
        return Json.ok(new JsonPrimitive("ok"));
    }

    /** The lottery's answer: {"header":{"code","msg"},"body":{...}}. */
    private static JsonObject lotteryReply(int code, String msg, JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("code", code);
        header.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("header", header);
        o.add("body", body);
        return o;
    }

    /** The rounds (model.ActivityInfo) and the server's time in seconds. */
    private static JsonObject lotteryTime(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("dateline", System.currentTimeMillis() / 1000);
        body.add("data", data.getAsJsonObject("lottery").get("rounds"));
        return lotteryReply(10000, "", body);
    }

    /**
     * A draw in the running round: one per user and round; the first draws win the prizes while
     * they last (10000, the prize's name and image), the others win nothing (10009).
     */
    private static JsonObject lotteryDraw(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return lotteryReply(401, "not signed in", new JsonObject());
        JsonObject lottery = data.getAsJsonObject("lottery");
        long now = System.currentTimeMillis() / 1000;
        JsonObject round = null;
        for (JsonElement e : lottery.getAsJsonArray("rounds")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("start_time").getAsLong() <= now && now <= r.get("end_time").getAsLong()) round = r;
        }
        if (round == null) return lotteryReply(10008, "no round running", new JsonObject());
        String draw = Json.str(me, "uid") + "@" + round.get("start_time").getAsLong();
        if (Json.contains(lottery.getAsJsonArray("draws"), draw)) return lotteryReply(10007, "already drawn in this round", new JsonObject());
        lottery.getAsJsonArray("draws").add(draw);
        for (JsonElement e : lottery.getAsJsonArray("prizes")) {
            JsonObject prize = e.getAsJsonObject();
            if (Json.num(prize, "stock") > 0) {
                prize.addProperty("stock", Json.num(prize, "stock") - 1);
                JsonObject won = new JsonObject();
                won.add("name", prize.get("name"));
                won.add("image", prize.get("image"));
                JsonObject body = new JsonObject();
                body.add("data", won);
                return lotteryReply(10000, "won", body);
            }
        }
        return lotteryReply(10009, "nothing won", new JsonObject());
    }

    private static JsonObject boardThreads(JsonObject data, Call call) {
        String fid = call.param("forum_id");
        String cond = call.param("cond") == null ? "latest" : call.param("cond");
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        JsonArray top = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("threads")) {
            JsonObject t = e.getAsJsonObject();
            if (!Json.str(t, "fid").equals(fid) || ("digest".equals(cond) && Json.num(t, "digest") == 0)) continue;
            JsonObject item = threadItem(data, t);
            JsonObject extra = new JsonObject();
            // a thread that holds a vote is listed as one (PostAdapter's kind 4), with the vote's state
            for (JsonElement c : t.has("content") ? t.getAsJsonArray("content") : new JsonArray()) {
                if ("voting".equals(Json.str(c.getAsJsonObject(), "type"))) {
                    JsonObject vote = c.getAsJsonObject().getAsJsonObject("voteData");
                    extra.add("status", vote.get("status"));
                    extra.add("amount", vote.get("totalUser"));
                    item.addProperty("view_type", 4);
                    item.add("extra", extra);
                }
                // an activity's state and cover (kind 3), a rush's times (kind 13)
                JsonObject activity = c.getAsJsonObject().getAsJsonObject("activityData");
                JsonObject rush = c.getAsJsonObject().getAsJsonObject("forumRushData");
                if (activity != null) {
                    extra.add("status", activity.get("status"));
                    item.add("cover_path", activity.get("cover"));
                }
                if (rush != null) {
                    extra.add("start_time", rush.get("startTime"));
                    extra.add("end_time", rush.get("endTime"));
                }
                if (activity != null || rush != null) item.add("extra", extra);
            }
            // the thread's own kind of the news reader's items, where it has one
            if (t.has("view_type")) item.add("view_type", t.get("view_type"));
            if (Json.num(t, "top") > 0) top.add(item);
            else found.add(item);
        }
        found.sort((a, b) -> "hot".equals(cond)
                ? Integer.compare(Integer.parseInt(Json.str(b, "replies")) + Integer.parseInt(Json.str(b, "views")),
                        Integer.parseInt(Json.str(a, "replies")) + Integer.parseInt(Json.str(a, "views")))
                : Long.compare(b.get("dateline").getAsLong(), a.get("dateline").getAsLong()));
        int page = Math.max(1, call.intParam("page", 1));
        int size = 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.add(found.get(i));
        JsonObject o = new JsonObject();
        o.add("forum_data", list);
        o.add("top_list", page == 1 ? top : new JsonArray());
        o.addProperty("page", page);
        o.addProperty("page_count", Math.max(1, (found.size() + size - 1) / size));
        return Json.result(0, "", o);
    }

    /** model.NewBbsNewsListTopInfo: the board's name, images, description and thread counts. */
    private static JsonObject boardStatistics(JsonObject data, Call call) {
        JsonObject board = Json.find(data, "boards", "fid", call.param("fid"));
        if (board == null) return Json.result(404, "", new JsonPrimitive("no such board"));
        int total = 0;
        int today = 0;
        long dayStart = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        for (JsonElement e : data.getAsJsonArray("threads")) {
            JsonObject t = e.getAsJsonObject();
            if (!Json.str(t, "fid").equals(call.param("fid"))) continue;
            total++;
            if (t.get("dateline").getAsLong() >= dayStart) today++;
        }
        JsonObject o = new JsonObject();
        o.add("name", board.get("name"));
        o.add("navimg", board.get("navimg"));
        o.add("icon", board.get("navimg"));
        o.add("description", board.get("desc"));
        o.addProperty("threads_total", total);
        o.addProperty("threadsToday", today);
        o.addProperty("moderator", "");
        int followers = 0;
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (Json.contains(boardsOf(u.getAsJsonObject()), Json.str(board, "fid"))) followers++;
        }
        o.addProperty("focus_user_total", followers);
        return Json.ok(o);
    }

    /** An essay's picture (BbsApiManager.SendImageResult): kept with its uploader, its aid answered. */
    private static JsonObject essayImage(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        if (call.param("filedata") == null) return Json.error(400, "no picture");
        if (!data.has("essay_images")) data.add("essay_images", new JsonArray());
        JsonArray images = data.getAsJsonArray("essay_images");
        JsonObject image = new JsonObject();
        image.addProperty("aid", String.valueOf(7001 + images.size()));
        image.add("miid", me.get("uid"));
        image.addProperty("img_url", "http://cdn.forum.example/b2c-bbs/cn/attachment/" + call.param("filedata"));
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(call.files.get("filedata")));
        image.addProperty("width", String.valueOf(picture == null ? 0 : picture.getWidth()));
        image.addProperty("height", String.valueOf(picture == null ? 0 : picture.getHeight()));
        images.add(image);
        return Json.ok(image);
    }

    /** A new essay of the signed-in user: its text and its pictures (images: "[aid,...]", each the user's own upload). */
    private static JsonObject essayAdd(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        JsonArray images = new JsonArray();
        String list = call.param("images") == null ? "" : call.param("images").replaceAll("[\\[\\] ]", "");
        for (String aid : list.isEmpty() ? new String[0] : list.split(",")) {
            JsonObject image = data.has("essay_images") ? Json.find(data, "essay_images", "aid", aid) : null;
            if (image == null || !Json.str(image, "miid").equals(Json.str(me, "uid"))) return Json.error(400, "no such picture");
            JsonObject shown = new JsonObject(); // as forum.model.ImagesBean
            shown.add("attachment", image.get("img_url"));
            shown.add("width", image.get("width"));
            shown.add("height", image.get("height"));
            images.add(shown);
        }
        String message = call.param("message") == null ? "" : call.param("message");
        if (message.isEmpty() && images.size() == 0 && call.param("p_tid") == null) return Json.error(400, "empty essay");
        if (!data.has("essays")) data.add("essays", new JsonArray());
        JsonObject essay = new JsonObject();
        int gone = data.has("deleted_essays") ? data.getAsJsonArray("deleted_essays").size() : 0;
        essay.addProperty("id", String.valueOf(8001 + data.getAsJsonArray("essays").size() + gone));
        essay.add("miid", me.get("uid"));
        essay.addProperty("message", message);
        if (call.param("p_tid") != null) essay.addProperty("p_tid", call.param("p_tid"));
        essay.add("images", images);
        essay.addProperty("dateline", System.currentTimeMillis() / 1000);
        data.getAsJsonArray("essays").add(essay);
        return Json.ok(new JsonObject());
    }

    private static JsonObject gallery(JsonObject data) {
        return data.getAsJsonObject("gallery");
    }

    /** A photo as the stream shows it (model.GalleryInfo), its likes counted, is_like for the signed-in user. */
    private static JsonObject galleryInfo(JsonObject data, JsonObject photo, JsonObject me) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "photo");
        for (String key : new String[]{"aid", "pid", "pic", "width", "height", "desc", "phone"}) o.add(key, photo.get(key));
        o.addProperty("author", Json.str(Json.find(data, "users", "uid", Json.str(photo, "authorid")), "name"));
        o.addProperty("like", String.valueOf(photo.getAsJsonArray("likes").size()));
        o.addProperty("is_like", me != null && Json.contains(photo.getAsJsonArray("likes"), Json.str(me, "uid")));
        return o;
    }

    private static JsonObject galleryHome(JsonObject data, Call call) throws Exception {
        JsonArray photos = gallery(data).getAsJsonArray("photos");
        int page = Math.max(1, call.intParam("page", 1));
        int size = 10;
        JsonArray list = new JsonArray();
        // the first page opens with a banner (GalleryActivityView) for each activity that has a picture
        for (JsonElement e : page == 1 ? gallery(data).getAsJsonArray("activities") : new JsonArray()) {
            if (!e.getAsJsonObject().has("pic")) continue;
            JsonObject banner = new JsonObject();
            banner.addProperty("type", "activity");
            for (String key : new String[]{"aid", "pic", "width", "height"}) banner.add(key, e.getAsJsonObject().get(key));
            list.add(banner);
        }
        for (int i = (page - 1) * size; i < Math.min(photos.size(), page * size); i++) {
            list.add(galleryInfo(data, photos.get(photos.size() - 1 - i).getAsJsonObject(), call.user(data)));
        }
        JsonObject o = new JsonObject();
        o.add("photo_list", list);
        o.addProperty("page_count", Math.max(1, (photos.size() + size - 1) / size));
        o.add("shop_url", new JsonObject());
        return o;
    }

    private static JsonObject findPhoto(JsonObject data, Call call) {
        return Json.find(gallery(data), "photos", "pid", call.param("pid"));
    }

    /** model.GalleryPhotoDetail: the author, the photo, the author's other photos and a page of comments (ten), newest first. */
    private static JsonObject photoDetail(JsonObject data, Call call) {
        JsonObject photo = findPhoto(data, call);
        if (photo == null) return Json.error(404, "no such photo");
        JsonObject user = Json.find(data, "users", "uid", Json.str(photo, "authorid"));
        JsonObject author = new JsonObject();
        author.addProperty("authorid", Long.parseLong(Json.str(user, "uid")));
        author.add("author", user.get("name"));
        author.add("authorgroup", user.get("group"));
        author.add("avatar", user.get("avatar"));
        JsonArray comments = photo.getAsJsonArray("comments");
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"aid", "pid", "title", "desc", "width", "height", "dateline"}) detail.add(key, photo.get(key));
        detail.add("src", photo.get("pic"));
        detail.addProperty("like", String.valueOf(photo.getAsJsonArray("likes").size()));
        detail.addProperty("view", String.valueOf(Json.num(photo, "views")));
        detail.addProperty("comment", comments.size());
        JsonArray other = new JsonArray();
        for (JsonElement e : gallery(data).getAsJsonArray("photos")) {
            JsonObject p = e.getAsJsonObject();
            if (p != photo && Json.str(p, "authorid").equals(Json.str(photo, "authorid"))) {
                JsonObject pic = new JsonObject();
                for (String key : new String[]{"pid", "width", "height"}) pic.add(key, p.get(key));
                pic.add("src", p.get("pic"));
                other.add(pic);
            }
        }
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(comments.size(), page * 10); i++) {
            JsonObject c = comments.get(comments.size() - 1 - i).getAsJsonObject();
            JsonObject by = Json.find(data, "users", "uid", Json.str(c, "authorid"));
            JsonObject row = c.deepCopy();
            row.addProperty("authorid", Long.parseLong(Json.str(c, "authorid")));
            row.add("author", by.get("name"));
            row.add("authorgroup", by.get("group"));
            row.add("avatar", by.get("avatar"));
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("author", author);
        o.add("detail", detail);
        o.add("other", other);
        o.add("comment_list", list);
        o.add("exif", new JsonObject());
        return Json.ok(o);
    }

    private static JsonObject photoComment(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        JsonObject photo = findPhoto(data, call);
        String message = call.param("message") == null ? "" : call.param("message").trim();
        if (photo == null || message.isEmpty()) return Json.error(400, "no such photo or no comment");
        JsonArray comments = photo.getAsJsonArray("comments");
        JsonObject c = new JsonObject();
        c.addProperty("cid", String.valueOf(comments.size() + 1));
        c.add("authorid", me.get("uid"));
        c.addProperty("content", message);
        c.addProperty("create_time", System.currentTimeMillis() / 1000);
        comments.add(c);
        return Json.result(200, "comment sent", new JsonPrimitive("ok"));
    }

    /** mod=like: the signed-in user likes the photo (like: the new count); mod=check: 1 or 0 for each pid in pids. */
    private static JsonObject photoLike(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        JsonObject o = new JsonObject();
        if ("check".equals(call.param("mod"))) {
            for (String pid : (call.param("pids") == null ? "" : call.param("pids")).split(",")) {
                JsonObject p = Json.find(gallery(data), "photos", "pid", pid);
                if (p != null) o.addProperty(pid, me != null && Json.contains(p.getAsJsonArray("likes"), Json.str(me, "uid")) ? 1 : 0);
            }
            return Json.ok(o);
        }
        if (me == null) return Json.error(401, "not signed in");
        JsonObject photo = findPhoto(data, call);
        if (photo == null) return Json.error(404, "no such photo");
        if (!Json.contains(photo.getAsJsonArray("likes"), Json.str(me, "uid"))) photo.getAsJsonArray("likes").add(me.get("uid"));
        o.addProperty("like", String.valueOf(photo.getAsJsonArray("likes").size()));
        return Json.ok(o);
    }

    private static JsonObject uploadTypes(JsonObject data) {
        JsonObject o = new JsonObject();
        o.add("types", gallery(data).get("types"));
        o.add("activities", gallery(data).get("activities"));
        return o;
    }

    /** A new photo of the signed-in user (type, message, aid), its file stored as the placeholder image. */
    private static JsonObject photoUpload(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        if (call.param("filedata") == null || Json.find(gallery(data), "types", "id", call.param("type")) == null) {
            return Json.error(400, "no photo or no such type");
        }
        JsonArray photos = gallery(data).getAsJsonArray("photos");
        int pid = 501 + photos.size();
        JsonObject photo = new JsonObject();
        photo.addProperty("pid", pid);
        photo.addProperty("aid", call.param("aid") == null ? 0 : Integer.parseInt(call.param("aid").split(",")[0]));
        photo.addProperty("type", Integer.parseInt(call.param("type")));
        photo.add("authorid", me.get("uid"));
        photo.addProperty("pic", "http://cdn.forum.example/b2c-bbs/cn/attachment/" + call.param("filedata"));
        photo.addProperty("width", 1600);
        photo.addProperty("height", 1200);
        photo.addProperty("title", call.param("message"));
        photo.addProperty("desc", call.param("message"));
        photo.addProperty("phone", "");
        photo.addProperty("dateline", System.currentTimeMillis() / 1000);
        photo.addProperty("views", 0);
        photo.add("likes", new JsonArray());
        photo.add("comments", new JsonArray());
        photos.add(photo);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(pid));
        return Json.result(200, "uploaded", o);
    }

    /** model.GalleryUserInfo: an author and their photos, newest first. */
    private static JsonObject galleryAuthor(JsonObject data, Call call) {
        JsonObject user = Json.find(data, "users", "uid", call.param("authorid"));
        if (user == null) return Json.error(404, "no such user");
        JsonObject author = new JsonObject();
        author.addProperty("miid", Long.parseLong(Json.str(user, "uid")));
        author.add("username", user.get("name"));
        author.add("avatar", user.get("avatar"));
        author.add("grouptitle", user.get("group"));
        JsonArray photos = new JsonArray();
        JsonArray all = gallery(data).getAsJsonArray("photos");
        for (int i = call.intParam("page", 1) > 1 ? -1 : all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i).getAsJsonObject();
            if (Json.str(p, "authorid").equals(Json.str(user, "uid"))) {
                JsonObject photo = new JsonObject();
                for (String key : new String[]{"pid", "pic", "width", "height", "desc"}) photo.add(key, p.get(key));
                photos.add(photo);
            }
        }
        JsonObject o = new JsonObject();
        o.add("author", author);
        o.add("photos", photos);
        return Json.ok(o);
    }

    /** A gallery activity: mod=detail its description and times (seconds, as text); mod=photos its photos, newest first, ten a page. */
    private static JsonObject galleryActivity(JsonObject data, Call call) {
        JsonObject activity = Json.find(gallery(data), "activities", "aid", call.param("aid"));
        if (activity == null) return Json.error(404, "no such activity");
        if ("detail".equals(call.param("mod"))) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"title", "desc", "start_time", "end_time"}) o.addProperty(key, Json.str(activity, key));
            return Json.ok(o);
        }
        JsonArray all = gallery(data).getAsJsonArray("photos");
        JsonArray mine = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i).getAsJsonObject();
            if (Json.str(p, "aid").equals(call.param("aid"))) {
                JsonObject photo = new JsonObject();
                for (String key : new String[]{"pid", "pic", "width", "height", "desc"}) photo.add(key, p.get(key));
                mine.add(photo);
            }
        }
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) list.add(mine.get(i));
        return Json.ok(list);
    }

    /** A survey as the lists show it (PublicSurveyInfo.SurveyInfo): its action opens its page in plug-in 500001. */
    private static JsonObject surveyInfo(JsonObject survey) {
        JsonObject o = survey.deepCopy();
        JsonObject action = webPageAction("http://wan.forum.example/app/survey/id/" + Json.str(survey, "id"));
        action.addProperty("need_login", true);
        o.add("action", action);
        return o;
    }

    /** An action (action_type "plugin") that opens the page at url in plug-in 500001, the web view. */
    private static JsonObject webPageAction(String url) {
        JsonObject extra = new JsonObject();
        extra.addProperty("root_url", url);
        JsonObject action = new JsonObject();
        action.addProperty("action_type", "plugin");
        action.addProperty("id", "500001");
        action.addProperty("uri", "https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/5");
        action.addProperty("header", true);
        action.add("extra", extra);
        return action;
    }

    private static JsonObject surveyPage(JsonObject data, Call call) {
        JsonArray surveys = data.getAsJsonArray("surveys");
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("offset", 5));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(surveys.size(), page * size); i++) {
            list.add(surveyInfo(surveys.get(i).getAsJsonObject()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("page_count", (surveys.size() + size - 1) / size);
        o.addProperty("total_count", surveys.size());
        o.add("list", list);
        return o;
    }

    /** model.SurverRecommendInfo: the recommended surveys, each its image and action. */
    private static JsonObject surveyRecommend(JsonObject data) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("surveys")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.has("recommend") || !s.get("recommend").getAsBoolean()) continue;
            JsonObject img = new JsonObject();
            img.add("img", s.get("img_url"));
            img.addProperty("width", 720);
            img.addProperty("height", 263);
            JsonArray extra = new JsonArray();
            extra.add(img);
            JsonObject r = new JsonObject();
            r.add("extra", extra);
            r.add("action", surveyInfo(s).get("action"));
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("recommend_list", list);
        return o;
    }

    /** model.SurveyCmsInfo: the surveys (activity), the newest threads (thread) and the first recommended survey as the banner. */
    private static JsonObject surveyHome(JsonObject data) {
        JsonArray activity = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("surveys")) activity.add(surveyInfo(e.getAsJsonObject()));
        JsonObject o = new JsonObject();
        o.add("activity", activity);
        o.add("thread", new JsonArray());
        JsonArray recommend = surveyRecommend(data).getAsJsonArray("recommend_list");
        if (recommend.size() > 0) {
            JsonObject banner = new JsonObject();
            banner.addProperty("view_type", 7);
            banner.add("extra", recommend.get(0).getAsJsonObject().get("extra"));
            banner.add("action", recommend.get(0).getAsJsonObject().get("action"));
            o.add("banner", banner);
        }
        o.addProperty("pageCount", 1);
        return o;
    }

    // ---- payment: the wallet and pay server (com.xiaomi.payment.data.PaymentUtils' URLs) ----

    /** The hosts of the payment server, as PaymentUtils names them. */
    static final String PAY = "pay-api.example sandbox.pay-api.example staging.pay-api.example";
    static final String PAY_WEB = "pay-web.example sandbox.pay-web.example staging.pay-web.example";

    /**
     * The wallet server. It answers {"errcode":200,...} or an error code (1984: the service token
     * is not the signed-in account's). Nothing is ever paid here: every recharge and every order
     * stays "WAIT_BUYER_PAY" unless a test sets its "status" in data.payment.charges or
     * data.payment.trades itself.
     */
    private static void payment(ForumServer server, JsonObject data) {
        server.on(PAY, "/domain", call -> payReply(data, call, (w, o) -> {
            o.addProperty("domain", "https://" + call.host);
            o.addProperty("serviceId", "billcenter");
        }));
        server.on(PAY, "/device", call -> payReply(data, call,
                (w, o) -> o.addProperty("deviceId", ForumServer.md5(Json.str(w, "uid") + call.params.get("uuid")))));
        // the wallet's front page: balance, gift cards, discounts; a wallet that a test set frozen says so (status FROZE)
        server.on(PAY, "/markets", call -> payReply(data, call, (w, o) -> {
            if (w.has("frozen")) o.addProperty("status", "FROZE");
            o.addProperty("balance", Json.num(w, "balance"));
            int num = 0;
            for (JsonElement e : w.getAsJsonArray("giftcards")) {
                if (usable(e.getAsJsonObject())) num++;
            }
            o.addProperty("giftcardValue", giftcardValue(w));
            o.addProperty("giftcardNum", num);
            o.addProperty("discount", w.getAsJsonArray("discounts").size() > 0);
            o.add("activityData", w.get("discounts"));
        }));
        server.on(PAY, "/homeMarkets", call -> payReply(data, call,
                (w, o) -> o.add("totalData", pay(data).get("markets"))));
        server.on(PAY, "/giftcard", call -> payReply(data, call, (w, o) -> {
            o.addProperty("giftcardValue", giftcardValue(w));
            o.add("giftcardList", page(w.getAsJsonArray("giftcards"), call));
        }));
        // bill records, newest first, paged; deleting one
        server.on(PAY, "/record/recordQueryV1", call -> payReply(data, call, (w, o) -> {
            JsonArray newest = new JsonArray();
            JsonArray records = w.getAsJsonArray("records");
            for (int i = records.size() - 1; i >= 0; i--) newest.add(records.get(i));
            o.addProperty("total", records.size());
            o.add("records", page(newest, call));
        }));
        server.on(PAY, "/record/deleteRecord", call -> payReply(data, call, (w, o) -> {
            JsonArray records = w.getAsJsonArray("records");
            for (int i = 0; i < records.size(); i++) {
                JsonObject r = records.get(i).getAsJsonObject();
                if (Json.str(r, "id").equals(call.params.get("billRecordId"))
                        && Json.str(r, "type").equals(call.params.get("billRecordType"))) {
                    records.remove(i);
                    return;
                }
            }
            o.addProperty("errcode", 2005);
            o.addProperty("errDesc", "no such record");
        }));
        // recharging: the methods of the channels asked for, a process, an order per channel
        server.on(PAY, "/p/getProcessId", call -> payReply(data, call,
                (w, o) -> o.addProperty("processId", newId(pay(data), "processes", w, "process"))));
        server.on(PAY, "/p/charges", call -> payReply(data, call, (w, o) -> {
            String asked = "," + call.params.getOrDefault("channels", "") + ",";
            JsonArray types = new JsonArray();
            for (JsonElement e : pay(data).getAsJsonArray("rechargeTypes")) {
                JsonObject type = e.getAsJsonObject().deepCopy();
                JsonArray methods = new JsonArray();
                for (JsonElement m : type.getAsJsonArray("methods")) {
                    if (asked.equals(",,") || asked.contains("," + Json.str(m.getAsJsonObject(), "channel") + ",")) {
                        methods.add(m);
                    }
                }
                type.add("methods", methods);
                if (methods.size() > 0) types.add(type);
            }
            o.add("rechargeTypes", types);
        }));
        for (String path : new String[]{"alipayApk", "tenpayWap", "paypalWap", "norlatixApk", "mobileCardPay", "mobileMsg"}) {
            server.on(PAY, "/p/recharge/" + path, call -> payReply(data, call, (w, o) -> {
                JsonObject charge = newCharge(data, w, call, path, call.params.get("chargeFee"));
                charge.addProperty("payId", call.params.getOrDefault("payId", ""));
                o.add("chargeOrderId", charge.get("id"));
                o.addProperty("url", "https://pay-web.example/pay/" + path + "?order=" + Json.str(charge, "id"));
                o.addProperty("returnUrlPath", "/pay/return");
            }));
        }
        // the pay web's Alipay or bank card (norlatixApk) order of a recharge, the string that the
        // pay client is handed
        for (String path : new String[]{"alipayApk", "norlatixApk"}) {
            server.on(PAY_WEB, "/pay/" + path, call -> {
                JsonObject charge = Json.find(pay(data), "charges", "id", call.params.getOrDefault("order", ""));
                if (charge == null) return Reply.json(404, Json.error(404, "no such recharge"));
                String order = "partner=\"pay-web.example\"&out_trade_no=\"" + Json.str(charge, "id")
                        + "\"&subject=\"Mibi\"&total_fee=\"" + Json.num(charge, "fee") + "\"";
                return new Reply(200, "text/plain; charset=utf-8", order.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            });
        }
        // the pay web's SMS pay order of a recharge, the fields that the SMS pay client is handed
        // (MobileMSGPayTask): its goods is the pay id of the denomination chosen
        server.on(PAY_WEB, "/pay/mobileMsg", call -> {
            JsonObject charge = Json.find(pay(data), "charges", "id", call.params.getOrDefault("order", ""));
            if (charge == null) return Reply.json(404, Json.error(404, "no such recharge"));
            JsonObject order = new JsonObject();
            order.addProperty("merId", "pay-web.example");
            order.add("orderId", charge.get("id"));
            order.add("goodsId", charge.get("payId"));
            order.addProperty("merDate", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
            order.addProperty("amount", String.valueOf(Json.num(charge, "fee")));
            order.add("merPriv", charge.get("uid"));
            order.add("expand", charge.get("processId"));
            order.addProperty("goodsInf", "Mibi");
            return Reply.ok(order);
        });
        // the pay web's pages for Tenpay, PayPal and prepaid cards: they take no payment and never lead back paid
        for (String page : new String[]{"tenpayWap", "paypalWap", "mobileCardPay"}) {
            server.on(PAY_WEB, "/pay/" + page, call -> new Reply(200, "text/html; charset=utf-8",
                    ("<html><head><title>" + page + "</title></head><body><p>This pay page takes no payment.</p>"
                            + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        // a voucher code of data.payment.vouchers: a recharge of its denomination, unpaid; an
        // unknown code is refused (1994, the refusal that the voucher screen handles itself)
        server.on(PAY, "/p/voucher/codeCharge", call -> payReply(data, call, (w, o) -> {
            JsonObject voucher = Json.find(pay(data), "vouchers", "code", call.params.getOrDefault("voucherCode", ""));
            if (voucher == null) {
                o.addProperty("errcode", 1994);
                o.addProperty("errDesc", "no such voucher code");
                return;
            }
            JsonObject charge = newCharge(data, w, call, "voucher", String.valueOf(Json.num(voucher, "denomination")));
            o.add("chargeOrderId", charge.get("id"));
            o.add("denomination", voucher.get("denomination"));
        }));
        server.on(PAY, "/p/recharge/result", call -> payReply(data, call, (w, o) -> {
            JsonObject charge = ofProcess(data, "charges", call);
            if (charge == null) {
                o.addProperty("errcode", 2005);
                o.addProperty("errDesc", "no recharge in this process");
                return;
            }
            o.add("chargeStatus", charge.get("status"));
            o.add("rechargeFee", charge.get("fee"));
            o.addProperty("balance", Json.num(w, "balance"));
            if (call.params.containsKey("andPay")) {
                // recharged to pay an order: the order is paid only if a test set it paid
                JsonObject trade = ofProcess(data, "trades", call);
                boolean paid = trade != null && "TRADE_SUCCESS".equals(Json.str(trade, "status"));
                o.addProperty("payStatus", paid ? 200 : NOT_PAID);
                if (paid) {
                    o.add("payFee", trade.get("price"));
                    JsonObject result = new JsonObject();
                    result.add("tradeId", trade.get("tradeId"));
                    result.add("status", trade.get("status"));
                    o.addProperty("result", result.toString());
                }
            }
        }));
        // paying an order: checking it, the password and SMS checks, paying it
        for (String path : new String[]{"/p/checkPayment", "/p/qrCheckPayment"}) {
            server.on(PAY, path, call -> payReply(data, call, (w, o) -> {
                JsonObject trade = newTrade(data, w, call);
                o.addProperty("balance", Json.num(w, "balance"));
                o.addProperty("giftcardValue", giftcardValue(w));
                o.addProperty("partnerGiftcardValue", 0);
                o.addProperty("partnerGiftcardName", "");
                for (String key : new String[]{"title", "price", "marketType", "tradeId"}) o.add(key, trade.get(key));
            }));
        }
        // the risk check: first the account's password (1985 asks for it), then an SMS code sent to
        // the account's phone (7001 asks for it; /p/sendSmsCode sends a new one, kept in the
        // process as the phone would show it)
        // the account server's password check before a payment: a right password is answered with
        // a redirect whose Location is the proof ("fullAuth") that /p/checkAuth takes
        server.on("account.example preview.account.example", "/pass/serviceLoginAuth", call -> {
            String user = call.params.getOrDefault("user", "");
            if (!MiAccountManager.get(null).checkPassword(user, call.params.get("pwd"))) {
                JsonObject refused = new JsonObject();
                refused.addProperty("code", 70016);
                refused.addProperty("desc", "wrong user id or password");
                return Reply.ok(refused);
            }
            String auth = "https://pay-api.example/sts?auth=" + ForumServer.md5(user + System.nanoTime());
            synchronized (data) {
                if (!pay(data).has("auths")) pay(data).add("auths", new JsonArray());
                pay(data).getAsJsonArray("auths").add(auth);
            }
            Reply redirect = new Reply(302, "text/plain", new byte[0]);
            redirect.headers.put("Location", auth);
            return redirect;
        });
        // the account server's white list of the apps that may ask for tokens (passport.appwhitelist):
        // each app of data.app_white_list, its sids and the MD5 and SHA-1 digests of its certificate
        server.on("account.xiaomi.com account.example", "/appConf/getWhiteList", call -> {
            JsonArray entries = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("app_white_list")) {
                byte[] certificate = java.util.Base64.getDecoder().decode(Json.str(e.getAsJsonObject(), "certificate"));
                JsonObject hash = new JsonObject();
                hash.addProperty("md5", digest("MD5", certificate));
                hash.addProperty("sha1", digest("SHA-1", certificate));
                JsonObject entry = new JsonObject();
                entry.add("packageName", e.getAsJsonObject().get("packageName"));
                entry.add("signatureHashes", new JsonArray());
                entry.getAsJsonArray("signatureHashes").add(hash);
                entry.add("sids", e.getAsJsonObject().get("sids"));
                entries.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("result", "ok");
            answer.add("appWhiteList", new JsonObject());
            answer.getAsJsonObject("appWhiteList").add("entries", entries);
            return Reply.ok(answer);
        });
        // a web page's sign-in, the address that the sign-in stand-in answers a "weblogin:" token
        // with: a token it gave becomes this host's serviceToken cookie, and the page ("callback") loads again
        server.on("*", "/sts", call -> {
            String token = call.params.getOrDefault("serviceToken", "");
            if (!MiAccountManager.get(null).isGivenToken(token)) return Reply.json(403, Json.error(403, "no such sign-in"));
            String page = call.params.get("callback");
            Reply signedIn = new Reply(page == null ? 200 : 302, "text/plain", new byte[0]);
            if (page != null) signedIn.headers.put("Location", page);
            signedIn.headers.put("Set-Cookie", "serviceToken=" + token + "; Path=/");
            return signedIn;
        });
        server.on(PAY, "/p/checkAuth", call -> payReply(data, call, (w, o) -> {
            JsonObject process = Json.find(pay(data), "processes", "id", call.params.getOrDefault("processId", ""));
            String sms = call.params.get("smsCode");
            boolean authed = pay(data).has("auths")
                    && pay(data).getAsJsonArray("auths").contains(new JsonPrimitive(call.params.getOrDefault("fullAuth", "")));
            if (sms == null && !authed) {
                o.addProperty("errcode", 1985);
                o.addProperty("errDesc", "password needed");
            } else if (process == null || sms == null || !sms.equals(Json.str(process, "smsCode"))) {
                if (process != null && !process.has("smsCode")) sendSmsCode(process);
                o.addProperty("errcode", 7001);
                o.addProperty("errDesc", "sms code needed");
                o.addProperty("phone", "138****0000");
            } else {
                o.addProperty("balance", Json.num(w, "balance"));
                o.addProperty("giftcardValue", giftcardValue(w));
                o.addProperty("partnerGiftcardValue", 0);
            }
        }));
        server.on(PAY, "/p/sendSmsCode", call -> payReply(data, call, (w, o) -> {
            JsonObject process = Json.find(pay(data), "processes", "id", call.params.getOrDefault("processId", ""));
            if (process != null) sendSmsCode(process);
        }));
        server.on(PAY, "/p/doPay", call -> payReply(data, call, (w, o) -> {
            JsonObject trade = ofProcess(data, "trades", call);
            if (trade == null) {
                o.addProperty("errcode", 2014);
                o.addProperty("errDesc", "no order in this process");
                return;
            }
            JsonObject result = new JsonObject();
            result.add("tradeId", trade.get("tradeId"));
            result.add("status", trade.get("status"));
            o.add("result", result);
            if (!"TRADE_SUCCESS".equals(Json.str(trade, "status"))) {
                o.addProperty("errcode", NOT_PAID);
                o.addProperty("errDesc", "the order is not paid");
            }
        }));
        // the events the wallet reports (the recharge type chosen...), kept in data.payment.events
        server.on(PAY, "/sclick/event", call -> payReply(data, call, (w, o) -> {
            JsonObject event = new JsonObject();
            event.add("uid", w.get("uid"));
            for (Map.Entry<String, String> e : call.params.entrySet()) event.addProperty(e.getKey(), e.getValue());
            if (!pay(data).has("events")) pay(data).add("events", new JsonArray());
            pay(data).getAsJsonArray("events").add(event);
        }));
    }

    /** The pay server's answer to paying an order that no test set paid. */
    static final int NOT_PAID = 2020;

    /** The digest of the bytes, upper-case hex, as the account server lists an app's signature. */
    private static String digest(String algorithm, byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance(algorithm).digest(bytes)) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private static void sendSmsCode(JsonObject process) {
        process.addProperty("smsCode", String.format("%06d", new java.util.Random().nextInt(1000000)));
    }

    private interface PayAnswer {
        void fill(JsonObject wallet, JsonObject answer) throws Exception;
    }

    private static JsonObject pay(JsonObject data) {
        return data.getAsJsonObject("payment");
    }

    /**
     * The signed-in account's wallet: the userId cookie names it, and its serviceToken cookie must
     * be one the account stand-in gave that account ("USERID/SERVICE-N"); else errcode 1984.
     */
    private static Reply payReply(JsonObject data, Call call, PayAnswer answer) throws Exception {
        JsonObject o = new JsonObject();
        String uid = call.cookies.getOrDefault("userId", "");
        JsonObject wallet = null;
        synchronized (data) {
            if (!uid.isEmpty() && call.cookies.getOrDefault("serviceToken", "").startsWith(uid + "/")) {
                wallet = Json.find(pay(data), "wallets", "uid", uid);
                if (wallet == null) {
                    wallet = new JsonObject();
                    wallet.addProperty("uid", uid);
                    wallet.addProperty("balance", 0);
                    for (String list : new String[]{"giftcards", "records", "discounts"}) wallet.add(list, new JsonArray());
                    pay(data).getAsJsonArray("wallets").add(wallet);
                }
            }
            if (wallet == null) {
                o.addProperty("errcode", 1984);
                o.addProperty("errDesc", "service token expired");
            } else {
                o.addProperty("errcode", 200);
                answer.fill(wallet, o);
            }
        }
        return Reply.ok(o);
    }

    /** A gift card that is neither frozen, nor expired, nor spent. */
    private static boolean usable(JsonObject card) {
        return !Json.str(card, "status").equalsIgnoreCase("froze") && Json.num(card, "giftcardAvailableBalance") > 0
                && card.get("expireTime").getAsLong() > System.currentTimeMillis();
    }

    private static long giftcardValue(JsonObject wallet) {
        long value = 0;
        for (JsonElement e : wallet.getAsJsonArray("giftcards")) {
            if (usable(e.getAsJsonObject())) value += Json.num(e.getAsJsonObject(), "giftcardAvailableBalance");
        }
        return value;
    }

    private static JsonArray page(JsonArray all, Call call) {
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        int size = Math.max(1, call.intParam("pageSize", 25));
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(all.size(), pageNo * size); i++) page.add(all.get(i));
        return page;
    }

    /** A new id in a runtime list of data.payment, kept with the wallet it belongs to. */
    private static String newId(JsonObject pay, String list, JsonObject wallet, String prefix) {
        JsonArray items = pay.getAsJsonArray(list);
        String id = prefix + "-" + (items.size() + 1);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.add("uid", wallet.get("uid"));
        items.add(item);
        return id;
    }

    /** The newest record of a pay list (charges, trades) that the call's process made; null when it made none. */
    private static JsonObject ofProcess(JsonObject data, String list, Call call) {
        JsonObject found = null;
        for (JsonElement e : pay(data).getAsJsonArray(list)) {
            if (Json.str(e.getAsJsonObject(), "processId").equals(call.params.get("processId"))) found = e.getAsJsonObject();
        }
        return found;
    }

    /** A recharge order of the process, unpaid. */
    private static JsonObject newCharge(JsonObject data, JsonObject wallet, Call call, String channel, String fee) {
        JsonArray charges = pay(data).getAsJsonArray("charges");
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "charge-" + (charges.size() + 1));
        charge.add("uid", wallet.get("uid"));
        charge.addProperty("processId", call.params.getOrDefault("processId", ""));
        charge.addProperty("channel", channel);
        charge.addProperty("fee", Long.parseLong(fee == null || fee.isEmpty() ? "0" : fee));
        charge.addProperty("status", "WAIT_BUYER_PAY");
        charges.add(charge);
        return charge;
    }

    /**
     * The order the calling app hands in ("order", or the QR code's "url"): a JSON object with its
     * title, price (in cents) and market type. It becomes a trade of the process, unpaid.
     */
    private static JsonObject newTrade(JsonObject data, JsonObject wallet, Call call) {
        String text = call.params.getOrDefault("order", call.params.getOrDefault("url", "{}"));
        JsonObject order = new com.google.gson.JsonParser().parse(text).getAsJsonObject();
        JsonArray trades = pay(data).getAsJsonArray("trades");
        JsonObject trade = new JsonObject();
        trade.addProperty("tradeId", "trade-" + (trades.size() + 1));
        trade.add("uid", wallet.get("uid"));
        trade.addProperty("processId", call.params.getOrDefault("processId", ""));
        trade.addProperty("title", Json.str(order, "title"));
        trade.addProperty("price", Json.num(order, "price"));
        trade.addProperty("marketType", Json.str(order, "marketType").isEmpty() ? "app" : Json.str(order, "marketType"));
        trade.addProperty("status", "WAIT_BUYER_PAY");
        trades.add(trade);
        return trade;
    }

    private static JsonObject homeList(JsonObject data, Call call) {
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 20));
        JsonArray threads = data.getAsJsonArray("threads");
        JsonArray list = new JsonArray();
        // the first page opens with the banner and the entrance row (HomeListAdapter's types), each
        // holding its config items (HomeBean.ConfigItem) from data.home
        for (String type : page == 1 ? new String[]{"banner", "first_entrance"} : new String[0]) {
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            JsonObject config = new JsonObject();
            config.add("config", data.getAsJsonObject("home").get(type));
            item.add("data", config);
            list.add(item);
        }
        for (int i = (page - 1) * size; i < Math.min(threads.size(), page * size); i++) {
            JsonObject t = threads.get(threads.size() - 1 - i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("type", "post");
            item.addProperty("pos", i);
            item.add("data", threadItem(data, t));
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("offset", String.valueOf(Math.min(threads.size(), page * size)));
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.add("data", body);
        return o;
    }

    /** A thread as the lists show it (HomeBean.DataBodyItemBean, model.BbsPostInfo). */
    static JsonObject threadItem(JsonObject data, JsonObject t) {
        JsonObject author = Json.find(data, "users", "uid", Json.str(t, "authorid"));
        JsonObject item = new JsonObject();
        for (String key : new String[]{"tid", "fid", "subject", "authorid", "dateline", "top", "digest"}) {
            item.add(key, t.get(key));
        }
        item.addProperty("author", Json.str(author, "name"));
        item.addProperty("author_group", Json.str(author, "group"));
        item.addProperty("avatar", Json.str(author, "avatar"));
        JsonObject vip = author != null && author.has("uvipInfo") ? author.getAsJsonObject("uvipInfo") : null;
        item.addProperty("uviplevel", vip == null ? 0 : Integer.parseInt(Json.str(vip, "level")));
        item.addProperty("summary", Json.str(t, "message"));
        item.addProperty("views", String.valueOf(Json.num(t, "views")));
        item.addProperty("replies", String.valueOf(t.getAsJsonArray("replies").size()));
        item.addProperty("likes", String.valueOf(t.getAsJsonArray("likes").size()));
        JsonArray replies = t.getAsJsonArray("replies");
        item.add("lastpost", replies.size() == 0 ? t.get("dateline") : replies.get(replies.size() - 1).getAsJsonObject().get("dateline"));
        item.add("images", t.get("images"));
        item.addProperty("image_count", t.getAsJsonArray("images").size());
        item.addProperty("view_type", t.getAsJsonArray("images").size() == 0 ? 1 : 2);
        JsonObject board = Json.find(data, "boards", "fid", Json.str(t, "fid"));
        item.addProperty("fname", Json.str(board, "name"));
        return item;
    }

    /** The board list as model.BoardInfoList, BbsBoardList and HotForumInfo read it: a category's subs are its boards' ids. */
    private static JsonObject boardList(JsonObject data, JsonObject user) {
        JsonArray forums = new JsonArray();
        JsonArray hot = new JsonArray();
        JsonArray cats = new JsonArray();
        int order = 0;
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject cat = new JsonObject();
            cat.add("forum_id", c.get("fid"));
            cat.addProperty("fup", "0");
            cat.add("name", c.get("name"));
            cat.addProperty("displayorder", order++);
            cat.add("subs", c.get("boards"));
            cats.add(cat);
            for (JsonElement fid : c.getAsJsonArray("boards")) {
                JsonObject b = Json.find(data, "boards", "fid", fid.getAsString());
                JsonObject board = board(data, b, user, Json.str(c, "fid"), order++);
                forums.add(board);
                if (b.get("hot").getAsBoolean()) hot.add(board);
            }
        }
        JsonObject o = new JsonObject();
        o.add("forumList", forums);
        o.add("catList", cats);
        o.add("hotList", hot);
        return o;
    }

    private static JsonObject board(JsonObject data, JsonObject b, JsonObject user, String fup, int order) {
        int threads = 0;
        for (JsonElement t : data.getAsJsonArray("threads")) {
            if (Json.str(t.getAsJsonObject(), "fid").equals(Json.str(b, "fid"))) threads++;
        }
        int followers = 0;
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (Json.contains(boardsOf(u.getAsJsonObject()), Json.str(b, "fid"))) followers++;
        }
        JsonObject o = new JsonObject();
        o.add("forum_id", b.get("fid"));
        o.addProperty("fup", fup);
        o.add("name", b.get("name"));
        o.add("desc", b.get("desc"));
        o.add("navimg", b.get("navimg"));
        o.addProperty("displayorder", order);
        o.addProperty("threads_total", threads);
        o.addProperty("focus_user_total", followers);
        o.addProperty("is_follow", user != null && Json.contains(boardsOf(user), Json.str(b, "fid")) ? 1 : 0);
        o.addProperty("status", b.has("hot") && b.get("hot").getAsBoolean() ? "1" : "0"); // 1 hot (BbsBoardInfo)
        return o;
    }

    /** message_type of the app (UserApi.MSG_*) -> the "type" of a message in the data. */
    private static String messageType(String messageType) {
        switch (messageType == null ? "" : messageType) {
            case "1": return "system";
            case "2": return "reply";
            case "4": return "zan";
            default: return "other";
        }
    }

    private static JsonObject message(JsonObject data, Call call) throws Exception {
        String mod = call.param("mod") == null ? "" : call.param("mod");
        if (!mod.equals("messagelist") && !mod.equals("privatemessagelist") && !mod.equals("updateall")) {
            return unreadCount(data, call);
        }
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        String uid = Json.str(user, "uid");
        String type = mod.equals("privatemessagelist") ? "private"
                : mod.equals("updateall") ? messageType(call.param("type")) : messageType(call.param("message_type"));
        JsonArray mine = new JsonArray();
        JsonArray messages = data.getAsJsonArray("messages");
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i).getAsJsonObject();
            if (Json.str(m, "to").equals(uid) && Json.str(m, "type").equals(type)) mine.add(m);
        }
        if (mod.equals("updateall")) {
            for (JsonElement e : mine) e.getAsJsonObject().addProperty("read", true);
            return Json.ok(new JsonObject());
        }
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("offset", 20));
        JsonArray rows = new JsonArray();
        int unread = 0;
        for (int i = 0; i < mine.size(); i++) {
            JsonObject m = mine.get(i).getAsJsonObject();
            boolean read = m.get("read").getAsBoolean();
            if (!read) unread++;
            if (i < (page - 1) * size || i >= page * size) continue;
            JsonObject from = Json.find(data, "users", "uid", Json.str(m, "from"));
            String fromName = from == null ? "" : Json.str(from, "name");
            String avatar = from == null ? "" : Json.str(from, "avatar");
            JsonObject row = new JsonObject();
            if (type.equals("private")) {
                row.addProperty("dialog_id", Integer.parseInt(Json.str(m, "id")));
                row.addProperty("target_name", fromName);
                row.addProperty("target_id", Json.str(m, "from"));
                row.addProperty("target_avatar", avatar);
                row.addProperty("is_new", read ? 0 : 1);
                row.addProperty("count", 1);
                JsonObject last = new JsonObject();
                last.addProperty("authorid", Json.str(m, "from"));
                last.addProperty("author", fromName);
                last.addProperty("message", Json.str(m, "text"));
                last.addProperty("avatar", avatar);
                row.add("last_message", last);
            } else {
                row.addProperty("id", Json.str(m, "id"));
                row.addProperty("status", read ? 2 : 1);
                row.addProperty("title", Json.str(m, "text"));
                row.addProperty("message", Json.str(m, "text"));
                row.addProperty("avatar", avatar);
                row.addProperty("miid", Json.str(m, "from"));
                row.addProperty("message_type", call.param("message_type"));
                // seconds; the lists parse it as a number
                row.addProperty("create_time", m.has("dateline") ? Json.str(m, "dateline") : "0");
                JsonObject extra = new JsonObject();
                extra.addProperty("authorid", Json.str(m, "from"));
                extra.addProperty("username", fromName);
                extra.addProperty("message", Json.str(m, "text"));
                row.add("extra", extra);
                if (m.has("action")) row.add("action", m.get("action")); // what a tap on the notice's detail does
            }
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("page_count", Math.max(1, (mine.size() + size - 1) / size));
        o.addProperty("count", mine.size());
        if (type.equals("private")) {
            o.addProperty("new_count", unread);
            o.add("dialoglist", rows);
        } else {
            o.add("messagelist", rows);
        }
        return Json.ok(o);
    }

    private static JsonObject unreadCount(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        JsonObject counts = new JsonObject();
        for (String type : new String[]{"private", "other", "reply", "zan", "dialog", "system"}) {
            counts.addProperty(type + "_count", 0);
        }
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (Json.str(m, "to").equals(Json.str(user, "uid")) && !m.get("read").getAsBoolean()) {
                String key = Json.str(m, "type") + "_count";
                counts.addProperty(key, Json.num(counts, key) + 1);
            }
        }
        return Json.ok(counts);
    }

    private static JsonObject userInfo(JsonObject data, Call call) throws Exception {
        JsonObject u = Json.find(data, "users", "uid", call.param("miid"));
        if (u == null) return Json.error(404, "no such user");
        JsonObject me = call.user(data);
        String uid = Json.str(u, "uid");
        JsonObject base = new JsonObject();
        base.addProperty("miid", uid);
        base.addProperty("username", Json.str(u, "name"));
        base.addProperty("grouptitle", Json.str(u, "group"));
        base.addProperty("credits", String.valueOf(Json.num(u, "credits")));
        base.addProperty("exp", String.valueOf(Json.num(u, "exp")));
        base.addProperty("devote", "0");
        base.addProperty("isrealauth", u.has("realauth") && u.get("realauth").getAsBoolean() ? 1 : 2);
        base.addProperty("isvip", 2);
        base.addProperty("coins", Json.num(u, "credits"));
        base.addProperty("groupid", Json.num(u, "groupid"));
        base.addProperty("isadmin", Json.num(u, "isadmin"));
        JsonObject extend = new JsonObject();
        for (String key : new String[]{"email", "realname", "mobile", "address", "resideprovince", "residecity",
                "residedist", "zipcode", "qq", "birthyear", "birthmonth", "birthday", "signhtml", "site"}) {
            extend.addProperty(key, Json.str(u, key));
        }
        for (String key : new String[]{"birthyear", "birthmonth", "birthday"}) { // "0" when unset (the profile shows 0-0-0 as unset)
            if (Json.str(u, key).isEmpty()) extend.addProperty(key, "0");
        }
        extend.addProperty("avatar", Json.str(u, "avatar"));
        extend.addProperty("gender", Json.num(u, "gender"));
        JsonObject statistics = new JsonObject();
        int threads = 0;
        int posts = 0;
        for (JsonElement e : data.getAsJsonArray("threads")) {
            JsonObject t = e.getAsJsonObject();
            if (Json.str(t, "authorid").equals(uid)) threads++;
            for (JsonElement r : t.getAsJsonArray("replies")) {
                if (Json.str(r.getAsJsonObject(), "authorid").equals(uid)) posts++;
            }
        }
        statistics.addProperty("threads", threads);
        statistics.addProperty("posts", posts);
        statistics.addProperty("regdate", Json.str(u, "regdate"));
        // the user's last visit: their last signed-in request (ForumServer.Call.user), else their registration
        statistics.addProperty("lastactivity", u.has("lastactivity") ? Json.str(u, "lastactivity") : Json.str(u, "regdate"));
        JsonObject o = new JsonObject();
        o.addProperty("dummy", "");
        o.addProperty("exists", !u.has("registered") || u.get("registered").getAsBoolean());
        o.addProperty("ismaster", me != null && Json.str(me, "uid").equals(uid) ? 1 : 0);
        o.add("base", base);
        o.add("extend", extend);
        o.add("statistics", statistics);
        // the user page (plug-in 200001): the medals, the VIP medals and VIP state the user holds, and
        // the group rights (model.BbsUserInfo: a super moderator sees the admin entry)
        for (String key : new String[]{"medal", "uvipmedal", "uvipInfo", "groupRights"}) {
            if (u.has(key)) o.add(key, u.get(key));
        }
        // the user page header's counts (model.BbsUserInfoDetail): whom they follow, their fans, the boards they follow
        JsonObject follows = new JsonObject();
        for (String key : new String[]{"follows", "fans"}) {
            follows.addProperty(key, String.valueOf(u.has(key) ? u.getAsJsonArray(key).size() : 0));
        }
        follows.addProperty("forums", String.valueOf(boardsOf(u).size()));
        o.add("followsstatistic", follows);
        return Json.ok(o);
    }

    /** The fids of the boards user follows, kept in the user's "boards" list (made on first use). */
    private static JsonArray boardsOf(JsonObject user) {
        if (!user.has("boards")) user.add("boards", new JsonArray());
        return user.getAsJsonArray("boards");
    }

    private static JsonObject followedBoards(JsonObject data, Call call) {
        JsonObject owner = Json.find(data, "users", "uid", call.param("miid"));
        if (owner == null) return Json.error(404, "no such user");
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 10));
        JsonArray fids = boardsOf(owner);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(fids.size(), page * size); i++) {
            JsonObject b = Json.find(data, "boards", "fid", fids.get(i).getAsString());
            if (b == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("forum_id", Json.str(b, "fid"));
            row.addProperty("fup", "0");
            row.addProperty("name", Json.str(b, "name"));
            row.addProperty("displayorder", String.valueOf(i));
            row.addProperty("icon", Json.str(b, "navimg"));
            row.addProperty("navimg", Json.str(b, "navimg"));
            row.addProperty("status", "1");
            row.addProperty("is_follow", 1);
            row.addProperty("description", Json.str(b, "desc"));
            rows.add(row);
        }
        return Json.ok(rows);
    }

    private static JsonObject followBoard(JsonObject data, Call call, boolean follow) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        String fid = call.param("forumid") == null ? "" : call.param("forumid");
        if (Json.find(data, "boards", "fid", fid) == null) return Json.error(404, "no such board");
        JsonArray boards = boardsOf(me);
        boards.remove(new JsonPrimitive(fid));
        if (follow) boards.add(new JsonPrimitive(fid));
        JsonObject o = new JsonObject();
        o.addProperty("isfollow", follow ? 1 : 0);
        o.addProperty("message", follow ? "已关注" : "已取消关注");
        return Json.ok(o);
    }

    /** Whether user miid follows board forumid (activity.forum.model.FollowResult). */
    private static JsonObject isFollowBoard(JsonObject data, Call call) {
        JsonObject owner = Json.find(data, "users", "uid", call.param("miid"));
        if (owner == null) return Json.error(404, "no such user");
        JsonObject o = new JsonObject();
        o.addProperty("isfollow", Json.contains(boardsOf(owner), call.param("forumid") == null ? "" : call.param("forumid")) ? 1 : 0);
        return Json.ok(o);
    }

    private static JsonObject userThreadList(JsonObject data, Call call) {
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("offset", 20));
        JsonArray mine = new JsonArray();
        JsonArray threads = data.getAsJsonArray("threads");
        for (int i = threads.size() - 1; i >= 0; i--) {
            JsonObject t = threads.get(i).getAsJsonObject();
            if (Json.str(t, "authorid").equals(call.param("miid"))) mine.add(t);
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            rows.add(threadItem(data, mine.get(i).getAsJsonObject()));
        }
        JsonObject o = new JsonObject();
        o.add("forum_data", rows);
        o.addProperty("page_count", Math.max(1, (mine.size() + size - 1) / size));
        return Json.ok(o);
    }

    private static JsonObject editProfile(JsonObject data, Call call, String what) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        String value = call.param("data") == null ? "" : call.param("data");
        switch (what) {
            case "nickname":
                me.addProperty("name", call.param("nickname") == null ? "" : call.param("nickname"));
                return Json.result(200, "", new JsonPrimitive("ok"));
            case "one":
                if ("gender".equals(call.param("mod"))) {
                    me.addProperty("gender", Integer.parseInt(value));
                } else {
                    me.addProperty(call.param("mod"), value);
                }
                break;
            case "many":
                for (java.util.Map.Entry<String, JsonElement> e
                        : new com.google.gson.JsonParser().parse(value).getAsJsonObject().entrySet()) {
                    me.add(e.getKey(), e.getValue());
                }
                break;
            default:
                me.addProperty("realauth", true);
        }
        return Json.ok(new JsonObject());
    }

    private static JsonObject favoriteList(JsonObject data, Call call) {
        JsonObject owner = Json.find(data, "users", "uid", call.param("miid"));
        if (owner == null) return Json.error(404, "no such user");
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 10));
        JsonArray tids = owner.getAsJsonArray("favorites");
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(tids.size(), page * size); i++) {
            JsonObject t = Json.find(data, "threads", "tid", tids.get(i).getAsString());
            if (t != null) rows.add(threadItem(data, t));
        }
        JsonObject o = new JsonObject();
        o.add("forum_data", rows);
        o.addProperty("page_count", Math.max(1, (tids.size() + size - 1) / size));
        return Json.result(0, "", o);
    }

    private static JsonObject favorThread(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        String op = call.param("op") == null ? "" : call.param("op");
        JsonPrimitive tid = new JsonPrimitive(call.param("tid") == null ? "" : call.param("tid"));
        JsonArray favorites = me.getAsJsonArray("favorites");
        if (op.equals("check")) {
            return Json.result(favorites.contains(tid) ? 200 : 100, "", new JsonObject());
        }
        if (Json.find(data, "threads", "tid", tid.getAsString()) == null) return Json.error(404, "no such thread");
        favorites.remove(tid);
        if (op.equals("favor")) favorites.add(tid);
        return Json.ok(new JsonObject());
    }

    /**
     * The signed-in user's own update (model.UpdaterInfo): update_sp, a newer version, for the users
     * that it names among its testers; no data for the others, who get the general one.
     */
    private static JsonObject userUpdate(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        JsonObject update = data.getAsJsonObject("update_sp").deepCopy();
        if (me == null || !Json.contains(update.getAsJsonArray("testers"), Json.str(me, "uid"))) return Json.ok(null);
        update.remove("testers");
        return Json.ok(update);
    }

    /** The signed-in user's reads (data: {"tid": time read in ms, ...}), each kept in data.reveals. */
    private static JsonObject reveal(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        if (!data.has("reveals")) data.add("reveals", new JsonArray());
        JsonObject read = new com.google.gson.JsonParser().parse(String.valueOf(call.param("data"))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : read.entrySet()) {
            JsonObject reveal = new JsonObject();
            reveal.add("miid", me.get("uid"));
            reveal.addProperty("tid", e.getKey());
            reveal.add("time", e.getValue());
            data.getAsJsonArray("reveals").add(reveal);
        }
        return Json.ok(null);
    }

    /** A thread or a reply as forum.model.BbsThreadDetailInfo; a thread without "content" shows its message and images. */
    private static JsonObject postInfo(JsonObject data, JsonObject t, JsonObject post, JsonObject me) {
        JsonObject author = Json.find(data, "users", "uid", Json.str(post, "authorid"));
        JsonObject o = new JsonObject();
        o.addProperty("threadId", Json.str(t, "tid"));
        o.addProperty("postId", Json.str(post, "pid"));
        o.addProperty("forumId", Json.str(t, "fid"));
        o.addProperty("forumName", Json.str(Json.find(data, "boards", "fid", Json.str(t, "fid")), "name"));
        o.add("channelId", o.get("forumName")); // the rows show it after the time ("3天前 版块名")
        o.addProperty("subject", Json.str(t, "subject"));
        o.addProperty("authorid", Json.str(post, "authorid"));
        o.addProperty("author", Json.str(author, "name"));
        o.addProperty("authorgroup", Json.str(author, "group"));
        o.addProperty("avatar", Json.str(author, "avatar"));
        o.add("dateline", post.get("dateline"));
        o.addProperty("views", Json.num(t, "views"));
        o.addProperty("displayorder", String.valueOf(Json.num(t, "top")));
        o.addProperty("digest", String.valueOf(Json.num(t, "digest")));
        o.addProperty("haslong", Json.num(t, "haslong"));
        o.addProperty("replies", t.getAsJsonArray("replies").size());
        JsonArray likes = post.has("likes") ? post.getAsJsonArray("likes") : new JsonArray(); // the post's own
        o.addProperty("likeCount", likes.size());
        o.addProperty("likeStatus", me != null && Json.contains(likes, Json.str(me, "uid")) ? 1 : 0);
        JsonObject like = new JsonObject();
        like.addProperty("isLike", me != null && Json.contains(likes, Json.str(me, "uid")));
        like.addProperty("likeCount", likes.size());
        o.add("threadLike", like);
        JsonArray content = post.getAsJsonArray("content");
        if (content == null) {
            content = new JsonArray();
            JsonObject text = new JsonObject();
            text.addProperty("type", "text");
            text.addProperty("txt", Json.str(post, "message"));
            content.add(text);
            for (JsonElement img : post == t ? t.getAsJsonArray("images") : new JsonArray()) {
                JsonObject image = new JsonObject();
                image.addProperty("type", "image");
                image.add("img", img);
                image.addProperty("width", 640);
                image.addProperty("height", 480);
                content.add(image);
            }
        }
        for (JsonElement e : content) {
            JsonObject activity = e.getAsJsonObject().getAsJsonObject("activityData");
            if (activity != null) activity.addProperty("my", me != null && Json.contains(activity.getAsJsonArray("applicants"), Json.str(me, "uid")));
        }
        o.add("threadContent", content);
        JsonArray subs = post.getAsJsonArray("replyList");
        if (post != t && subs != null) {
            JsonArray list = new JsonArray();
            for (JsonElement e : subs) {
                JsonObject sub = e.getAsJsonObject().deepCopy();
                sub.addProperty("create_user_name", Json.str(Json.find(data, "users", "uid", Json.str(sub, "create_user_id")), "name"));
                if (sub.has("replied_user_id")) {
                    sub.addProperty("replied_user_name", Json.str(Json.find(data, "users", "uid", Json.str(sub, "replied_user_id")), "name"));
                }
                list.add(sub);
            }
            o.add("replyList", list);
            o.addProperty("replyCount", subs.size());
        }
        return o;
    }

    /** A reply (tid, pid) with all its own replies, as forum.model.BbsThreadDetailInfo. */
    private static JsonObject postDetail(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data); // (reads the signed params)
        JsonObject t = Json.find(data, "threads", "tid", call.param("tid"));
        if (t == null) return Json.error(439, "the thread was deleted");
        JsonArray replies = t.getAsJsonArray("replies");
        for (int i = 0; i < replies.size(); i++) {
            if (Json.str(replies.get(i).getAsJsonObject(), "pid").equals(call.param("pid"))) {
                JsonObject post = postInfo(data, t, replies.get(i).getAsJsonObject(), me);
                post.addProperty("position", i + 2);
                return Json.ok(post);
            }
        }
        return Json.error(404, "no such reply");
    }

    /** Adds the signed-in user's reply to the reply post_id of thread_id (forum.ForumReply's fields). */
    private static JsonObject addPostReply(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        JsonObject t = Json.find(data, "threads", "tid", call.param("thread_id"));
        JsonObject post = t == null ? null : Json.find(t, "replies", "pid", call.param("post_id"));
        if (post == null) return Json.error(404, "no such reply");
        if (emptyReply(call)) return Json.error(400, EMPTY_REPLY);
        if (!post.has("replyList")) post.add("replyList", new JsonArray());
        JsonArray subs = post.getAsJsonArray("replyList");
        JsonObject sub = new JsonObject();
        sub.addProperty("reply_id", subs.size() + 1);
        sub.addProperty("create_user_id", Long.parseLong(Json.str(me, "uid")));
        if (call.param("replied_reply_id") != null) sub.addProperty("replied_reply_id", call.intParam("replied_reply_id", 0));
        if (call.param("replied_user_id") != null) sub.addProperty("replied_user_id", Long.parseLong(call.param("replied_user_id")));
        sub.addProperty("message", call.param("message"));
        sub.addProperty("add_time", System.currentTimeMillis() / 1000);
        subs.add(sub);
        return Json.ok(new JsonObject());
    }

    private static JsonObject threadDetail(JsonObject data, Call call) throws Exception {
        JsonObject t = Json.find(data, "threads", "tid", call.param("tid"));
        if (t == null) return Json.error(439, "the thread was deleted");
        t.addProperty("views", Json.num(t, "views") + 1);
        JsonObject detail = new JsonObject();
        detail.add("thread", postInfo(data, t, t, call.user(data)));
        return Json.ok(detail);
    }

    /** A page of a thread's replies, oldest first (sort 0) or newest first. */
    private static JsonObject replyPage(JsonObject data, Call call) throws Exception {
        JsonObject t = Json.find(data, "threads", "tid", call.param("tid"));
        if (t == null) return Json.error(439, "the thread was deleted");
        JsonObject me = call.user(data);
        JsonArray replies = t.getAsJsonArray("replies");
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 20));
        boolean newest = call.intParam("sort", 0) != 0;
        JsonArray posts = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(replies.size(), page * size); i++) {
            JsonObject r = replies.get(newest ? replies.size() - 1 - i : i).getAsJsonObject();
            JsonObject post = postInfo(data, t, r, me);
            post.addProperty("position", (newest ? replies.size() - 1 - i : i) + 2);
            // a page shows each reply's first two replies; the reply detail shows them all
            JsonArray subs = post.getAsJsonArray("replyList");
            while (subs != null && subs.size() > 2) subs.remove(2);
            posts.add(post);
        }
        JsonObject o = new JsonObject();
        o.addProperty("hasMore", page * size < replies.size());
        o.add("posts", posts);
        return Json.ok(o);
    }

    /** The forum's refusal of a reply with nothing in it. */
    static final String EMPTY_REPLY = "回复内容不能为空";

    private static boolean emptyReply(Call call) {
        return call.param("message") == null || call.param("message").trim().isEmpty();
    }

    /** What a signed-in user does to thread tid (ForumRoutes.onThread). */
    private interface ThreadAction {
        JsonObject on(JsonObject me, JsonObject t, Call call) throws Exception;
    }

    /** Runs action for the signed-in user (401 without one) on the thread that tid names (439 when it was deleted). */
    private static JsonObject onThread(JsonObject data, Call call, ThreadAction action) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        JsonObject t = Json.find(data, "threads", "tid", call.param("tid"));
        if (t == null) return Json.error(439, "the thread was deleted");
        return action.on(me, t, call);
    }

    private static JsonObject newReply(JsonObject me, JsonObject t, Call call) {
        String images = call.param("images") == null ? "" : call.param("images").replaceAll("[\\[\\] ]", "");
        if (emptyReply(call) && images.isEmpty()) return Json.error(400, EMPTY_REPLY);
        JsonArray replies = t.getAsJsonArray("replies");
        JsonObject reply = new JsonObject();
        reply.addProperty("pid", String.valueOf(Integer.parseInt(Json.str(t, "tid")) * 1000 + replies.size() + 1));
        reply.add("authorid", me.get("uid"));
        reply.addProperty("message", call.param("message"));
        reply.addProperty("dateline", System.currentTimeMillis() / 1000);
        String quoted = call.param("pid");
        if (quoted != null && !quoted.isEmpty()) reply.addProperty("quote", quoted);
        replies.add(reply);
        return Json.ok(new JsonObject());
    }

    /** Likes the thread once per user (forum.model.LikeResultBean: the count after). */
    private static JsonObject likeThread(JsonObject me, JsonObject t, Call call) {
        JsonArray likes = t.getAsJsonArray("likes");
        if (!Json.contains(likes, Json.str(me, "uid"))) likes.add(me.get("uid"));
        JsonObject o = new JsonObject();
        o.addProperty("likeCount", likes.size());
        return Json.ok(o);
    }

    /** Likes reply pid once per user (ThreadApi.AddLikeResult: add 1 when it was added, the count after). */
    private static JsonObject likeReply(JsonObject me, JsonObject t, Call call) {
        JsonObject post = Json.find(t, "replies", "pid", call.param("pid"));
        if (post == null) return Json.error(404, "no such reply");
        if (!post.has("likes")) post.add("likes", new JsonArray());
        JsonArray likes = post.getAsJsonArray("likes");
        boolean add = !Json.contains(likes, Json.str(me, "uid"));
        if (add) likes.add(me.get("uid"));
        JsonObject o = new JsonObject();
        o.addProperty("add", add ? 1 : 0);
        o.addProperty("likeTotal", likes.size());
        return Json.ok(o);
    }

    /** The part (voteData, activityData) of the last content row of thread t that has one; null for none or no thread. */
    private static JsonObject contentPart(JsonObject t, String part) {
        JsonObject found = null;
        for (JsonElement c : t == null || t.get("content") == null ? new JsonArray() : t.getAsJsonArray("content")) {
            if (c.getAsJsonObject().has(part)) found = c.getAsJsonObject().getAsJsonObject(part);
        }
        return found;
    }

    /**
     * The vote of a thread's "voting" row: check answers the user's choice ("my", "0" for none);
     * vote counts each chosen poid (comma-joined) once per user.
     */
    private static JsonObject vote(JsonObject data, Call call, boolean cast) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        JsonObject t = Json.find(data, "threads", "tid", call.param("tid"));
        JsonObject vote = contentPart(t, "voteData");
        if (vote == null) return Json.error(404, "no vote in this thread");
        if (vote.get("voters") == null) vote.add("voters", new JsonObject());
        JsonObject voters = vote.getAsJsonObject("voters");
        String uid = Json.str(me, "uid");
        if (!cast) {
            JsonObject o = new JsonObject();
            o.addProperty("my", voters.has(uid) ? Json.str(voters, uid) : "0");
            return Json.ok(o);
        }
        if (voters.has(uid) || Json.num(vote, "status") != 1) return Json.error(400, "the vote is closed to you");
        String poids = call.param("poid") == null ? "" : call.param("poid");
        voters.addProperty(uid, poids);
        vote.addProperty("totalUser", Json.num(vote, "totalUser") + 1);
        for (JsonElement e : vote.getAsJsonArray("list")) {
            JsonObject option = e.getAsJsonObject();
            if (java.util.Arrays.asList(poids.split(",")).contains(Json.str(option, "poid"))) {
                option.addProperty("amount", Json.num(option, "amount") + 1);
            }
        }
        // each option's share of all the votes cast, in percent with two decimals
        int votes = 0;
        for (JsonElement e : vote.getAsJsonArray("list")) votes += Json.num(e.getAsJsonObject(), "amount");
        for (JsonElement e : vote.getAsJsonArray("list")) {
            e.getAsJsonObject().addProperty("persent", Math.round(Json.num(e.getAsJsonObject(), "amount") * 10000.0 / votes) / 100.0);
        }
        return Json.ok(new JsonObject());
    }

    /** Applies the signed-in user, once, for the activity of thread tid with the form's fields. */
    private static JsonObject joinActivity(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        JsonObject t = Json.find(data, "threads", "tid", call.param("tid"));
        JsonObject activity = contentPart(t, "activityData");
        if (activity == null) return Json.error(404, "no activity in this thread");
        JsonArray applicants = activity.getAsJsonArray("applicants");
        if (Json.contains(applicants, Json.str(me, "uid"))) return Json.error(400, "you have applied already");
        if (Json.num(activity, "status") != 1) return Json.error(400, "the activity takes no more applications");
        applicants.add(me.get("uid"));
        activity.addProperty("users", String.valueOf(applicants.size()));
        if (!activity.has("forms")) activity.add("forms", new JsonArray());
        JsonObject form = new JsonObject();
        form.add("uid", me.get("uid"));
        for (String key : new String[]{"realname", "phone", "gender", "message"}) form.addProperty(key, call.param(key));
        activity.getAsJsonArray("forms").add(form);
        return Json.ok(new JsonObject());
    }

    private static JsonObject reportReply(JsonObject me, JsonObject t, Call call) {
        JsonObject post = Json.find(t, "replies", "pid", call.param("pid"));
        return post == null ? Json.error(404, "no such reply") : reportThread(me, post, call);
    }

    /** Keeps the signed-in user's report (its type) in the reports of t, a thread or a reply, once. */
    private static JsonObject reportThread(JsonObject me, JsonObject t, Call call) {
        if (!t.has("reports")) t.add("reports", new JsonObject());
        JsonObject reports = t.getAsJsonObject("reports");
        JsonObject o = new JsonObject();
        o.addProperty("report", reports.has(Json.str(me, "uid")) ? 1 : 0);
        if (!reports.has(Json.str(me, "uid"))) reports.addProperty(Json.str(me, "uid"), call.param("type"));
        return Json.ok(o);
    }

    private static boolean holds(JsonObject user, String list, String uid) {
        return user != null && user.getAsJsonArray(list).contains(new JsonPrimitive(uid));
    }

    /** A page of the users in list ("fans" or "follows") of miid; isFollow is the signed-in user's. */
    private static JsonObject userList(JsonObject data, Call call, String list) throws Exception {
        JsonObject owner = Json.find(data, "users", "uid", call.param("miid"));
        if (owner == null) return Json.error(404, "no such user");
        JsonObject me = call.user(data);
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 10));
        JsonArray ids = owner.getAsJsonArray(list);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
            JsonObject u = Json.find(data, "users", "uid", ids.get(i).getAsString());
            if (u == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("miid", Json.str(u, "uid"));
            row.addProperty("userName", Json.str(u, "name"));
            row.addProperty("avatar", Json.str(u, "avatar"));
            row.addProperty("signhtml", "");
            row.addProperty("groupTitle", Json.str(u, "group"));
            row.addProperty("isFollow", holds(me, "follows", Json.str(u, "uid")) ? 1 : 0);
            rows.add(row);
        }
        return Json.ok(rows);
    }

    private static JsonObject recommendUsers(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String uid = Json.str(u, "uid");
            if (me == null || uid.equals(Json.str(me, "uid")) || uid.equals(call.param("miid"))
                    || holds(me, "follows", uid)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("miid", uid);
            row.addProperty("userName", Json.str(u, "name"));
            row.addProperty("avatar", Json.str(u, "avatar"));
            row.addProperty("reason", Json.str(u, "group"));
            row.addProperty("isFollow", 0);
            rows.add(row);
        }
        return Json.ok(rows);
    }

    private static JsonObject isFollow(JsonObject data, Call call) {
        JsonObject user = Json.find(data, "users", "uid", call.param("miid"));
        JsonObject o = new JsonObject();
        o.addProperty("isfollow", holds(user, "follows", call.param("to_miid")) ? 1 : 0);
        o.addProperty("message", "");
        return Json.ok(o);
    }

    /** Follows or unfollows to_miid: both users' lists change; the answer's own code is in data. */
    private static JsonObject follow(JsonObject data, Call call, boolean follow) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        String to = call.param("to_miid");
        JsonObject target = Json.find(data, "users", "uid", to);
        if (target == null || to.equals(Json.str(me, "uid"))) return Json.error(400, "cannot follow this user");
        JsonPrimitive toId = new JsonPrimitive(to);
        JsonPrimitive myId = new JsonPrimitive(Json.str(me, "uid"));
        me.getAsJsonArray("follows").remove(toId);
        target.getAsJsonArray("fans").remove(myId);
        if (follow) {
            me.getAsJsonArray("follows").add(toId);
            target.getAsJsonArray("fans").add(myId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", follow ? "followed" : "unfollowed");
        return Json.ok(o);
    }

    /**
     * One page of the signed-in user's entries of a log (coin_logs or exp_logs), newest first,
     * with the page count under pageKey; a gold log also carries the user's gold (credits).
     */
    private static JsonObject userLog(JsonObject data, Call call, String log, String pageKey, int defaultSize)
            throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", defaultSize));
        JsonArray mine = new JsonArray();
        JsonArray entries = data.getAsJsonArray(log);
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonObject entry = entries.get(i).getAsJsonObject();
            if (Json.str(entry, "uid").equals(Json.str(user, "uid"))) {
                JsonObject row = entry.deepCopy();
                row.addProperty("miid", Json.str(user, "uid"));
                mine.add(row);
            }
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            rows.add(mine.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", rows);
        o.addProperty(pageKey, Math.max(1, (mine.size() + size - 1) / size));
        if (log.equals("coin_logs")) {
            o.addProperty("coins", Json.num(user, "credits"));
            o.addProperty("total", String.valueOf(Json.num(user, "credits")));
        }
        return Json.ok(o);
    }

    private static JsonObject userStats(JsonObject data, Call call) {
        JsonObject user = Json.find(data, "users", "uid", call.param("miid"));
        if (user == null) return Json.error(404, "no such user");
        int threads = 0;
        int replies = 0;
        for (JsonElement e : data.getAsJsonArray("threads")) {
            JsonObject t = e.getAsJsonObject();
            if (Json.str(t, "authorid").equals(Json.str(user, "uid"))) threads++;
            for (JsonElement r : t.getAsJsonArray("replies")) {
                if (Json.str(r.getAsJsonObject(), "authorid").equals(Json.str(user, "uid"))) replies++;
            }
        }
        JsonObject o = new JsonObject();
        // text values: the my tab's dashboard reads them as a Map<String, String> ("creates", "favs", ...)
        o.addProperty("threads", String.valueOf(threads));
        o.addProperty("creates", String.valueOf(threads));
        o.addProperty("replies", String.valueOf(replies));
        o.addProperty("follows", String.valueOf(user.getAsJsonArray("follows").size()));
        o.addProperty("fans", String.valueOf(user.getAsJsonArray("fans").size()));
        o.addProperty("favorites", String.valueOf(user.getAsJsonArray("favorites").size()));
        o.addProperty("favs", String.valueOf(user.getAsJsonArray("favorites").size()));
        o.addProperty("credits", String.valueOf(Json.num(user, "credits")));
        return Json.ok(o);
    }

    /** model.QiandaoInfo of the user named by miid (or the signed-in one). */
    private static JsonObject signInfo(JsonObject data, Call call) throws Exception {
        JsonObject user = call.param("miid") != null ? Json.find(data, "users", "uid", call.param("miid")) : call.user(data);
        if (user == null) return Json.error(404, "no such user");
        JsonObject o = new JsonObject();
        o.add("uid", user.get("uid"));
        o.add("name", user.get("name"));
        o.add("avatar", user.get("avatar"));
        o.add("days", user.get("sign_days"));
        o.add("tdays", user.get("sign_total"));
        o.add("level", user.get("level"));
        o.addProperty("next_level", (Json.num(user, "level") + 1) * 100 - Json.num(user, "credits"));
        o.addProperty("sort", signedToday(user) ? 1 : 0);
        o.add("total", user.get("credits"));
        JsonArray today = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (signedToday(u)) {
                JsonObject cell = new JsonObject();
                cell.add("miid", u.get("uid"));
                cell.add("name", u.get("name"));
                cell.add("tdays", u.get("sign_total"));
                cell.add("level", u.get("level"));
                today.add(cell);
            }
        }
        o.add("today", today);
        o.add("prize", new JsonArray());
        return Json.ok(o);
    }

    private static boolean signedToday(JsonObject user) {
        return Json.str(user, "signed_on").equals(LocalDate.now().toString());
    }

    /** Signs the user in for the day: once a day, a day more in the row, five credits. */
    private static JsonObject addSign(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        if (signedToday(user)) return Json.error(201, "already signed in today");
        boolean yesterday = Json.str(user, "signed_on").equals(LocalDate.now().minusDays(1).toString());
        user.addProperty("sign_days", yesterday ? Json.num(user, "sign_days") + 1 : 1);
        user.addProperty("sign_total", Json.num(user, "sign_total") + 1);
        user.addProperty("credits", Json.num(user, "credits") + 5);
        user.addProperty("signed_on", LocalDate.now().toString());
        if (!user.has("signed_dates")) user.add("signed_dates", new JsonArray());
        user.getAsJsonArray("signed_dates").add(LocalDate.now().toString());
        JsonObject o = new JsonObject();
        o.add("days", user.get("sign_days"));
        o.add("tdays", user.get("sign_total"));
        o.addProperty("credit", 5);
        // the v6 dialog (model.NewSignResult) lists the day's awards as model.AwLog
        JsonObject award = new JsonObject();
        award.add("id", user.get("sign_total"));
        award.addProperty("awardType", 1);
        award.addProperty("spec", "5");
        JsonArray awards = new JsonArray();
        awards.add(award);
        o.add("awLogList", awards);
        return Json.ok(o);
    }

    /**
     * The v5 sign page (sign.model.NewSignHomeEntity): the tasks, the sign state (days in a row, tdays in all)
     * with the week's seven days (those of the running streak signed, five experience each) and the goods.
     */
    private static JsonObject mySign(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        String last = Json.str(user, "signed_on");
        boolean running = signedToday(user) || last.equals(LocalDate.now().minusDays(1).toString());
        int streak = running ? Json.num(user, "sign_days") : 0;
        // the days of this week's round of seven that the streak has signed
        int signedInWeek = streak == 0 ? 0 : (signedToday(user) ? (streak - 1) % 7 + 1 : streak % 7);
        JsonObject state = new JsonObject();
        state.addProperty("miid", Long.parseLong(Json.str(user, "uid")));
        state.addProperty("days", streak);
        state.add("tdays", user.get("sign_total"));
        state.addProperty("rank", 0);
        JsonArray days = new JsonArray();
        for (int i = 1; i <= 7; i++) {
            JsonObject day = new JsonObject();
            day.addProperty("id", i);
            day.addProperty("has_sign", i <= signedInWeek);
            day.addProperty("exp", 5);
            days.add(day);
        }
        JsonObject sign = new JsonObject();
        sign.add("data", state);
        sign.add("sdays", days);
        JsonObject o = new JsonObject();
        o.add("task", data.get("tasks"));
        o.add("sign", sign);
        o.add("goods", data.has("goods") ? data.get("goods") : new JsonArray());
        return Json.ok(o);
    }

    /**
     * The v5 sign record of a month (sign.model.CalendarValue): whole weeks from Sunday, the
     * month's days type 0, the days of the months around it -1 before and 1 after; is_signed 1
     * on the days the user signed.
     */
    private static JsonObject signRecord(JsonObject data, Call call) throws Exception {
        JsonObject user = call.param("miid") != null ? Json.find(data, "users", "uid", call.param("miid")) : call.user(data);
        if (user == null) return Json.error(404, "no such user");
        LocalDate first = LocalDate.of(Integer.parseInt(call.param("year")), Integer.parseInt(call.param("month")), 1);
        LocalDate day = first.minusDays(first.getDayOfWeek().getValue() % 7);
        LocalDate end = first.plusMonths(1);
        JsonArray signed = user.has("signed_dates") ? user.getAsJsonArray("signed_dates") : new JsonArray();
        JsonArray cells = new JsonArray();
        while (day.isBefore(end) || day.getDayOfWeek().getValue() % 7 != 0) {
            JsonObject cell = new JsonObject();
            cell.addProperty("year", String.valueOf(day.getYear()));
            cell.addProperty("month", String.valueOf(day.getMonthValue()));
            cell.addProperty("day", String.valueOf(day.getDayOfMonth()));
            cell.addProperty("type", day.isBefore(first) ? -1 : day.isBefore(end) ? 0 : 1);
            cell.addProperty("is_signed", Json.contains(signed, day.toString()) ? 1 : 0);
            cells.add(cell);
            day = day.plusDays(1);
        }
        return Json.ok(cells);
    }

    /**
     * One goods (model.Goods) with the signed-in user's qualified_status: 3 once the user has it,
     * 2 below its VIP level, else 1.
     */
    private static JsonObject goods(JsonObject data, Call call) throws Exception {
        JsonObject g = findGoods(data, call.param("gid"));
        if (g == null) return Json.error(404, "no such goods");
        JsonObject user = call.user(data);
        JsonObject o = g.deepCopy();
        int status = 1;
        if (user != null && user.has("exchanged") && Json.contains(user.getAsJsonArray("exchanged"), Json.str(g, "goods_id"))) {
            status = 3;
        } else if (user != null && Json.num(user, "level") < Json.num(g, "allow_vip_level")) {
            status = 2;
        }
        o.addProperty("qualified_status", status);
        return Json.ok(o);
    }

    private static JsonObject findGoods(JsonObject data, String id) {
        for (JsonElement e : data.getAsJsonArray("goods")) {
            if (Json.str(e.getAsJsonObject(), "goods_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Exchanges a goods for the signed-in user (product.model.ExchangeResult): 10003 when none is
     * left, 10010 below its VIP level, 10017 with too few coins (trade_way 0, the user's credits)
     * and 10018 with too little experience (trade_way 1); else the price is spent, the stock goes
     * down, and the award joins the user's welfare.
     */
    private static JsonObject exchange(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        JsonObject g = findGoods(data, call.param("pid"));
        if (g == null) return Json.error(404, "no such goods");
        if (!user.has("exchanged")) user.add("exchanged", new JsonArray());
        JsonArray exchanged = user.getAsJsonArray("exchanged");
        JsonObject o = new JsonObject();
        if (Json.contains(exchanged, Json.str(g, "goods_id"))) {
            o.addProperty("code", 1);
            o.addProperty("desc", "已兑换过了");
            return Json.ok(o);
        }
        if (Json.num(g, "stock") <= 0) return Json.error(10003, "已兑完");
        if (Json.num(user, "level") < Json.num(g, "allow_vip_level")) return Json.error(10010, "等级不足");
        String purse = Json.num(g, "trade_way") == 0 ? "credits" : "exp";
        int price = Json.num(g, "trade_price");
        if (Json.num(user, purse) < price) return Json.error(purse.equals("credits") ? 10017 : 10018, "余额不足");
        user.addProperty(purse, Json.num(user, purse) - price);
        g.addProperty("stock", Json.num(g, "stock") - 1);
        g.addProperty("join_num", Json.num(g, "join_num") + 1);
        exchanged.add(Json.str(g, "goods_id"));
        JsonArray welfare = data.getAsJsonArray("welfare");
        JsonObject award = new JsonObject();
        award.addProperty("id", 901 + welfare.size());
        award.addProperty("log_id", 9901 + welfare.size());
        award.add("miid", user.get("uid"));
        award.add("award_name", g.get("goods_name"));
        award.add("award_id", g.get("goods_id"));
        award.add("award_type", g.get("goods_type"));
        award.add("pic", g.get("goods_icon"));
        award.addProperty("status", 0);
        award.addProperty("reason", Json.num(g, "trade_type") == 0 ? "gold_exchange" : "gold_draw");
        award.addProperty("address_status", Json.num(g, "need_address"));
        welfare.add(award);
        JsonObject bought = new JsonObject();
        bought.add("goods_id", g.get("goods_id"));
        bought.add("goods_name", g.get("goods_name"));
        bought.add("goods_icon", g.get("goods_icon"));
        bought.add("goods_type", g.get("goods_type"));
        bought.addProperty("consume_amount", price);
        o.addProperty("code", 0);
        o.addProperty("desc", "兑换成功");
        o.addProperty("balance", Json.num(user, purse));
        o.add("stock", g.get("stock"));
        o.add("data", bought);
        o.addProperty("btn_txt", "查看福利");
        o.addProperty("action", "{\"action_type\": \"fragment\", \"title\": \"我的福利\","
                + " \"fragment\": \"com.xiaomi.bbs.activity.member.MemberWelfareCenter\"}");
        return Json.ok(o);
    }

    /** The signed-in user's coins (credits) and experience, as numbers. */
    private static JsonObject totalCoin(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        JsonObject o = new JsonObject();
        o.addProperty("coins", Json.num(user, "credits"));
        o.addProperty("exp", Json.num(user, "exp"));
        return Json.ok(o);
    }

    /** The signed-in user's awards (member.model.WelfareResult), newest first, page (from 1) of size. */
    private static JsonObject welfare(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        JsonArray mine = new JsonArray();
        JsonArray all = data.getAsJsonArray("welfare");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (Json.str(all.get(i).getAsJsonObject(), "miid").equals(Json.str(user, "uid"))) mine.add(all.get(i));
        }
        int size = call.param("size") == null ? 20 : Integer.parseInt(call.param("size"));
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) pageItems.add(mine.get(i));
        return Json.ok(pageItems);
    }

    /** Sets the delivery address of one of the signed-in user's awards; status bit 2 marks it given. */
    private static JsonObject awardAddress(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        JsonObject award = null;
        for (JsonElement e : data.getAsJsonArray("welfare")) {
            JsonObject w = e.getAsJsonObject();
            if (Json.str(w, "miid").equals(Json.str(user, "uid"))
                    && (Json.str(w, "id").equals(call.param("id")) || Json.str(w, "log_id").equals(call.param("logid")))) {
                award = w;
            }
        }
        if (award == null) return Json.error(404, "no such award");
        JsonObject address = new JsonObject();
        for (String key : new String[]{"name", "phone", "province_code", "province_name", "city_code", "city_name",
                "district_code", "district_name", "detail"}) {
            address.addProperty(key, call.param(key) == null ? "" : call.param(key));
        }
        award.add("address", address);
        award.addProperty("status", Json.num(award, "status") | 2);
        return Json.ok(new JsonObject());
    }

    private static JsonObject signNow(JsonObject data, Call call) throws Exception {
        JsonObject signed = addSign(data, call);
        return Json.num(signed, "code") == 200 ? signInfo(data, call) : signed;
    }

    private static JsonObject register(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        if (user == null) return Json.error(401, "not signed in");
        user.addProperty("registered", true);
        return Json.ok(null);
    }

    private static JsonObject pluginInfo(JsonObject data, Call call) throws Exception {
        // plugin.PluginInfoLoader names the plug-in by its id; the path's "plugin" is its number
        JsonObject p = Json.find(data, "plugins", "id", call.param("pluginId"));
        if (p == null) return Json.error(404, "no such plug-in");
        return Json.ok(pluginInfo(p));
    }

    private static JsonObject pluginInfos(JsonObject data) throws Exception {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonElement e : data.getAsJsonArray("plugins")) {
            list.add(pluginInfo(e.getAsJsonObject()));
        }
        return Json.ok(list);
    }

    private static JsonObject pluginInfo(JsonObject p) throws Exception {
        JsonObject o = new JsonObject();
        o.add("id", p.get("id"));
        o.add("version", p.get("version"));
        o.add("root", p.get("root"));
        o.addProperty("url", "https://cdn.forum.example/plugins/" + Json.str(p, "package"));
        File file = new File(PLUGIN_DIR, Json.str(p, "package"));
        o.addProperty("size", String.valueOf(file.length()));
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(file.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        o.addProperty("md5", md5.toString());
        o.addProperty("cached", false);
        return o;
    }

    /**
     * The search results (type/hot: the hot words of the data): threads whose subject or author
     * name holds the keyword (case ignored), and the boards whose name holds it. order 0 puts
     * subject matches before author matches, 1 is newest first, 2 most replies first, 3 most views
     * first; page (from 1) of offset items each.
     */
    private static JsonObject search(JsonObject data, Call call) {
        if (call.path.contains("/type/hot")) { // the hot words that the search screen offers
            JsonObject hot = new JsonObject();
            hot.add("hot_words", data.get("search_hot_words"));
            return hot;
        }
        String keyword = call.param("keyword") == null ? "" : call.param("keyword").toLowerCase();
        int order = call.intParam("order", 0);
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("offset", 10));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("threads")) {
            JsonObject item = threadItem(data, e.getAsJsonObject());
            boolean inSubject = Json.str(item, "subject").toLowerCase().contains(keyword);
            if (inSubject || Json.str(item, "author").toLowerCase().contains(keyword)) {
                item.addProperty("forum_name", Json.str(item, "fname"));
                item.addProperty("relevance", inSubject ? 1 : 0);
                found.add(item);
            }
        }
        String key = new String[]{"relevance", "dateline", "replies", "views"}[Math.min(3, Math.max(0, order))];
        found.sort((a, b) -> Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.add(found.get(i));
        }
        // the boards whose name holds the keyword (search.model.ForumInfo), above the threads
        JsonArray forums = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("boards")) {
            JsonObject b = e.getAsJsonObject();
            if (Json.str(b, "name").toLowerCase().contains(keyword)) {
                JsonObject forum = new JsonObject();
                forum.add("forum_id", b.get("fid"));
                forum.add("name", b.get("name"));
                forum.add("navimg", b.get("navimg"));
                forums.add(forum);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("forum_list", forums);
        return o;
    }

    /** The files that the app uploaded: attachment path -> bytes. */
    private static final java.util.Map<String, byte[]> UPLOADS = new java.util.HashMap<>();

    /** The categories of board fid ({type_data: [...]}), "mod/new" for posting (allowed: 1 or 0). */
    private static JsonObject threadTypes(JsonObject data, Call call) {
        JsonObject board = Json.find(data, "boards", "fid", call.param("fid"));
        if (board == null) return Json.error(404, "no such board");
        JsonArray types = board.has("types") ? board.getAsJsonArray("types").deepCopy() : new JsonArray();
        JsonObject o = new JsonObject();
        if (!call.path.contains("/mod/new")) { // the board's list (model.ThreadTypeList, read by Gson): allowed as a boolean, and its tabs
            for (JsonElement t : types) t.getAsJsonObject().addProperty("allowed", Json.num(t.getAsJsonObject(), "allowed") == 1);
            JsonArray tabs = new JsonArray();
            for (String[] tab : new String[][]{{"热门", "hot"}, {"最新", "latest"}, {"精华", "digest"}}) {
                JsonObject t = new JsonObject();
                t.addProperty("name", tab[0]);
                t.addProperty("params", tab[1]);
                tabs.add(t);
            }
            o.add("tab_setting", tabs);
        }
        o.add("type_data", types);
        return Json.ok(o);
    }

    /** An uploaded image: a new attachment of no thread yet, answered with its aid and url. */
    private static JsonObject newImage(JsonObject data, Call call) throws Exception {
        if (call.user(data) == null) return Json.error(401, "not signed in");
        if (call.body.length == 0) return Json.error(400, "no file");
        synchronized (data) {
            JsonArray attachments = data.getAsJsonArray("attachments");
            String aid = String.valueOf(301 + attachments.size());
            JsonObject a = new JsonObject();
            a.addProperty("aid", aid);
            a.addProperty("tid", "");
            a.addProperty("path", "/b2c-bbs/cn/attachment/upload-" + aid + ".jpg");
            a.addProperty("size", call.body.length);
            a.addProperty("downloads", 0);
            attachments.add(a);
            JsonObject o = new JsonObject();
            o.addProperty("aid", aid);
            o.addProperty("url", "http://cdn.forum.example" + Json.str(a, "path"));
            return Json.ok(o);
        }
    }

    /** A new thread of the signed-in user in board fid; its [attachimg]aid[/attachimg] tags name its images. */
    private static JsonObject newThread(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        if (Json.find(data, "boards", "fid", call.param("fid")) == null) return Json.error(404, "no such board");
        String message = call.param("message") == null ? "" : call.param("message");
        JsonObject t = new JsonObject();
        synchronized (data) {
            JsonArray threads = data.getAsJsonArray("threads");
            int tid = 101;
            for (JsonElement e : threads) tid = Math.max(tid, Integer.parseInt(Json.str(e.getAsJsonObject(), "tid")) + 1);
            t.addProperty("tid", String.valueOf(tid));
            t.addProperty("fid", call.param("fid"));
            t.addProperty("typeid", call.param("typeid"));
            t.add("authorid", me.get("uid"));
            t.addProperty("subject", call.param("subject"));
            t.addProperty("message", message);
            t.addProperty("dateline", System.currentTimeMillis() / 1000);
            t.addProperty("views", 0);
            t.add("likes", new JsonArray());
            t.addProperty("top", 0);
            t.addProperty("digest", 0);
            JsonArray images = new JsonArray();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[attachimg](\\d+)\\[/attachimg]").matcher(message);
            while (m.find()) {
                JsonObject a = Json.find(data, "attachments", "aid", m.group(1));
                if (a == null) continue;
                a.addProperty("tid", String.valueOf(tid));
                images.add("http://cdn.forum.example" + Json.str(a, "path"));
            }
            t.add("images", images);
            t.add("replies", new JsonArray());
            threads.add(t);
        }
        JsonObject answer = Json.result(200, "", null);
        answer.add("thread_id", t.get("tid"));
        return answer;
    }

    private static JsonObject attachmentUrl(JsonObject data, Call call) {
        JsonObject a = Json.find(data, "attachments", "aid", call.param("aid"));
        if (a == null) return Json.error(404, "the attachment was removed");
        JsonObject o = new JsonObject();
        o.addProperty("attachment", "http://attach.forum.example" + Json.str(a, "path"));
        return Json.ok(o);
    }

    private static Reply attachment(JsonObject data, Call call) throws Exception {
        JsonObject a = Json.find(data, "attachments", "path", call.path);
        if (a != null) a.addProperty("downloads", Json.num(a, "downloads") + 1);
        byte[] uploaded = UPLOADS.get(call.path);
        // an app package is answered as one (base.service.DownloadService names the file by its type)
        return new Reply(200, call.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", uploaded != null ? uploaded
                : java.nio.file.Files.readAllBytes(new File(ForumServer.PLACEHOLDER_IMAGE).toPath()));
    }

    /** The upload "filedata" kept as a new attachment; its URL is the signed-in user's avatar. */
    private static JsonObject modifyAvatar(JsonObject data, Call call) throws Exception {
        JsonObject me = call.user(data);
        if (me == null) return Json.error(401, "not signed in");
        byte[] file = call.files.get("filedata");
        if (file == null || file.length == 0) return Json.error(400, "no picture");
        JsonArray attachments = data.getAsJsonArray("attachments");
        String aid = String.valueOf(900 + attachments.size());
        String path = "/b2c-bbs/cn/attachment/avatar-" + aid + ".png";
        JsonObject a = new JsonObject();
        a.addProperty("aid", aid);
        a.addProperty("path", path);
        a.addProperty("downloads", 0);
        attachments.add(a);
        UPLOADS.put(path, file);
        me.addProperty("avatar", "http://cdn.forum.example" + path);
        JsonObject o = new JsonObject();
        o.addProperty("avatar", "http://cdn.forum.example" + path);
        o.addProperty("aid", aid);
        return Json.ok(o);
    }

    /**
     * A forum web page, /app/PAGE[/KEY/VALUE...]: its title is the page's name and values, it
     * shows the signed-in user's level and credits, links to the medal page on the same host, to
     * the first thread and its author, and to the level page in plug-in 500001 (a #plugin link,
     * webview.ui.WebFragment), and sets up the plug-in's menu through the page's JS bridge
     * (webevent.trigger "setup_menu": a text, an icon of the plug-in, and an intent naming plug-in
     * 500001 with the medal page as its root_url).
     */
    private static Reply webPage(JsonObject data, Call call) throws Exception {
        String[] segments = call.path.substring("/app/".length()).split("/");
        StringBuilder title = new StringBuilder(segments[0]);
        for (int i = 2; i < segments.length; i += 2) {
            title.append(' ').append(segments[i]);
        }
        JsonObject user = call.user(data);
        String who = user == null ? "not signed in"
                : Json.str(user, "name") + ": level " + Json.num(user, "level") + ", credits " + Json.num(user, "credits");
        String link = "http://" + call.host + "/app/medal";
        JsonObject top = data.getAsJsonArray("threads").get(0).getAsJsonObject();
        JsonObject author = Json.find(data, "users", "uid", Json.str(top, "authorid"));
        JsonObject plugin = webPageAction("http://" + call.host + "/app/level");
        JsonObject ext = new JsonObject();
        ext.addProperty("intent", "#Intent;S.extra_plugin_id=500001;end");
        ext.addProperty("root_url", link);
        JsonObject menu = new JsonObject();
        menu.addProperty("text", "medal");
        menu.addProperty("icon", "admin_user_drawable_1");
        menu.add("ext", ext);
        String html = "<html><head><title>" + title + "</title></head><body><p>" + who + "</p>"
                + "<a href=\"" + link + "\">medal</a>"
                + "<a href=\"http://bbs.forum.example/t-" + Json.str(top, "tid") + "\">" + Json.str(top, "subject") + "</a>"
                + "<a href=\"http://bbs.forum.example/u-detail-" + Json.str(top, "authorid") + "\">" + Json.str(author, "name") + "</a>"
                + "<a href=\"http://bbs.forum.example/#plugin/" + java.net.URLEncoder.encode(plugin.toString(), "UTF-8") + "\">level</a>"
                + "<script>webevent.trigger('setup_menu', '" + menu + "');</script></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A user's threads newest first, page by page: {"thread_data":[...],"page":"P","page_count":"N"}. */
    private static JsonObject userThreads(JsonObject data, Call call) {
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("offset", call.intParam("size", 20)));
        JsonArray mine = new JsonArray();
        JsonArray threads = data.getAsJsonArray("threads");
        for (int i = threads.size() - 1; i >= 0; i--) {
            JsonObject t = threads.get(i).getAsJsonObject();
            if (Json.str(t, "authorid").equals(call.param("miid"))) mine.add(t);
        }
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            JsonObject t = mine.get(i).getAsJsonObject();
            JsonObject row = threadItem(data, t);
            row.addProperty("forum_name", Json.str(row, "fname"));
            row.addProperty("onlyauthvisibily", "0");
            // the names model.NewsThreadData reads (the user centre's news tab), pictures as {url}
            row.add("authorname", row.get("author"));
            row.add("abstract", row.get("summary"));
            row.add("likeCount", row.get("likes"));
            JsonArray images = new JsonArray();
            for (JsonElement url : t.getAsJsonArray("images")) {
                JsonObject image = new JsonObject();
                image.add("url", url);
                images.add(image);
            }
            row.add("images", images);
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("thread_data", rows);
        o.addProperty("page", String.valueOf(page));
        o.addProperty("page_count", String.valueOf((mine.size() + size - 1) / size));
        return Json.ok(o);
    }

    /** The signed-in moderator, or null; a refusal's text goes in "data", where the plug-in reads it. */
    private static JsonObject moderator(JsonObject data, Call call) throws Exception {
        JsonObject user = call.user(data);
        return user != null && Json.str(user, "group").equals("Moderator") ? user : null;
    }

    private static JsonObject refused(int code, String text) {
        return Json.result(code, text, new JsonPrimitive(text));
    }

    /** Sets the status (type) and, for a lock, what is locked (subtype, e.g. "1,3") of user miid. */
    private static JsonObject changeUserStatus(JsonObject data, Call call) throws Exception {
        if (moderator(data, call) == null) return refused(403, "not a moderator");
        JsonObject user = Json.find(data, "users", "uid", call.param("miid"));
        if (user == null) return refused(404, "no such user");
        user.addProperty("status", call.param("type"));
        user.addProperty("status_sub", call.param("subtype") == null ? "" : call.param("subtype"));
        return Json.ok(null);
    }

    /** Deletes the signed-in author's own thread; it goes to deleted_threads with the reason given. */
    private static JsonObject deleteOwnThread(JsonObject data, JsonObject me, JsonObject t, Call call) {
        if (!Json.str(t, "authorid").equals(Json.str(me, "uid"))) return Json.error(403, "not the author");
        moveToDeleted(data, "threads", "deleted_threads", t, call.param("reason"));
        return Json.ok(new JsonObject());
    }

    /** Deletes the threads tid ("12,34"); each goes to deleted_threads with the reason given. */
    private static JsonObject deleteThreads(JsonObject data, Call call) throws Exception {
        if (moderator(data, call) == null) return refused(403, "not a moderator");
        int deleted = 0;
        for (String tid : String.valueOf(call.param("tid")).split(",")) {
            JsonObject t = Json.find(data, "threads", "tid", tid.trim());
            if (t == null) continue;
            moveToDeleted(data, "threads", "deleted_threads", t, call.param("reason"));
            deleted++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("deleted", deleted);
        return Json.ok(o);
    }
}
