/*
 * Turns thread, reply-page and essay models into flat lists of typed rows for a list adapter. It
 * records each row's integer view type in the caller's SparseArray, keyed by a running row
 * position. Every row passes through appendRow, which registers the row's type string in the
 * static, deduplicating `types` list, so a type's index there becomes its view type across all
 * calls. The create methods and createDetail reset the static rowCounter, while createReply and
 * the append methods keep counting from the previous call. Content rows also start background
 * image-size lookups that fill the static `cache` and announce each size with a local broadcast.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imageutils.BitmapUtil;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetail;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailList;
import com.xiaomi.bbs.activity.forum.model.BbsThreadReplyList;
import com.xiaomi.bbs.activity.forum.model.CardBean;
import com.xiaomi.bbs.activity.forum.model.EssayDetail;
import com.xiaomi.bbs.activity.forum.model.FeelingBean;
import com.xiaomi.bbs.activity.forum.model.ImagesBean;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;
import com.xiaomi.bbs.model.api.ApiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ForumRowFactory {
    /**
     * Element 0 of the forum data is the thread itself and expands into its content rows plus a
     * reply header; each later element becomes one reply row. Example: three infos give the first
     * info's content rows, the header, then two reply rows. The counter is reset even when
     * forumDetail is null.
     */
    public static List<ForumRowWrap> create(BbsThreadDetailList forumDetail, SparseArray<Integer> viewTypeMap) {
        // Restarting at 0 makes the viewTypeMap keys match indexes in the returned list, so the
        // caller should pass a map meant for this new list.
        rowCounter = 0;
        List<ForumRowWrap> rows = new ArrayList<>();
        if (forumDetail == null) {
            return rows;
        }

        List<BbsThreadDetailInfo> forumDetailInfoList = forumDetail.getForumData();
        if (forumDetailInfoList != null) {
            for (int i = 0; i < forumDetailInfoList.size(); ++i) {
                BbsThreadDetailInfo threadContentDetailInfo = forumDetailInfoList.get(i);

                if (i == 0) {
                    addInfoRows(viewTypeMap, rows, threadContentDetailInfo);
                } else {
                    ForumRowWrap row = createReplyRow(threadContentDetailInfo,
                                                      threadContentDetailInfo.getThreadContent());
                    appendRow(row, rows, viewTypeMap);
                }
            }
        }

        // The no-more row is added only when the forum data list is empty or null.
        appendForumNoMoreRow(rows, forumDetail, viewTypeMap);
        return rows;
    }

    /**
     * creates rows for thread detail
     */
    public static List<ForumRowWrap> createDetail(BbsThreadDetail threadDetail, SparseArray<Integer> viewTypeMap) {
        // Only the thread's content rows and the reply header are built; no reply rows or no-more
        // row.
        rowCounter = 0;
        List<ForumRowWrap> rows = new ArrayList<>();
        if (threadDetail != null) {
            addInfoRows(viewTypeMap, rows, threadDetail.getThread());
        }

        return rows;
    }

    /**
     * The counter is not reset here, so positions continue from the previous builder call.
     * replyDetail is dereferenced at once, so callers pass a non-null list.
     */
    public static List<ForumRowWrap> createReply(BbsThreadReplyList replyDetail, SparseArray<Integer> viewTypeMap) {
        List<ForumRowWrap> rows = new ArrayList<>();

        List<BbsThreadDetailInfo> replyList = replyDetail.getPosts();

        // A null or empty first page yields a single NO_REPLY row and skips the no-more check.
        if (replyList == null || replyList.size() == 0) {
            ForumRowWrap row = createNoReplyRow();
            appendRow(row, rows, viewTypeMap);
            return rows;
        }

        for (BbsThreadDetailInfo replyDetailInfo : replyList) {
            ForumRowWrap row = createReplyRow(replyDetailInfo, replyDetailInfo.getThreadContent());
            appendRow(row, rows, viewTypeMap);
        }

        appendReplyNoMoreRow(rows, replyDetail, viewTypeMap);
        return rows;
    }

    /**
     * Builds the rows for a later reply page. Null posts add no reply rows, but getHasMore still
     * decides whether a no-more row is added.
     */
    public static List<ForumRowWrap> appendReply(BbsThreadReplyList forumDetail, SparseArray<Integer> viewTypeMap) {
        List<ForumRowWrap> rows = new ArrayList<>();
        if (forumDetail == null) {
            return rows;
        }

        List<BbsThreadDetailInfo> replyList = forumDetail.getPosts();

        if (replyList != null) {
            for (BbsThreadDetailInfo replyDetailInfo : replyList) {
                ForumRowWrap row = createReplyRow(replyDetailInfo, replyDetailInfo.getThreadContent());
                appendRow(row, rows, viewTypeMap);
            }
        }

        appendReplyNoMoreRow(rows, forumDetail, viewTypeMap);
        return rows;
    }

    /**
     * Unlike create, every element including index 0 becomes a reply row, because later pages hold
     * no thread body.
     */
    public static List<ForumRowWrap> append(BbsThreadDetailList forumDetail, SparseArray<Integer> viewTypeMap) {
        List<ForumRowWrap> rows = new ArrayList<>();
        if (forumDetail == null) {
            return rows;
        }

        List<BbsThreadDetailInfo> forumDetailInfoList = forumDetail.getForumData();
        if (forumDetailInfoList != null) {
            for (int i = 0; i < forumDetailInfoList.size(); ++i) {
                BbsThreadDetailInfo threadContentDetailInfo = forumDetailInfoList.get(i);

                ForumRowWrap row = createReplyRow(threadContentDetailInfo, threadContentDetailInfo.getThreadContent());
                appendRow(row, rows, viewTypeMap);

            }
        }

        appendForumNoMoreRow(rows, forumDetail, viewTypeMap);
        return rows;
    }

    /**
     * Each ThreadContent becomes one content row. Image rows that pass the ratio check are
     * collected into one gallery list shared by those rows.
     */
    private static void addInfoRows(SparseArray<Integer> viewTypeMap, List<ForumRowWrap> rows,
            BbsThreadDetailInfo threadContentDetailInfo) {

        // Content
        List<ThreadContent> contents = threadContentDetailInfo.getThreadContent();
        ArrayList<String> imgUrlList = new ArrayList<>();

        if (contents != null) {
            for (int j = 0; j < contents.size(); j++) {
                ForumRowWrap row = createContentRow(threadContentDetailInfo, contents.get(j));
                appendRow(row, rows, viewTypeMap);

                if (TextUtils.equals(row.type, ForumRowFactory.Type.IMAGE)) {
                    // Taken before the add, this is the image's zero-based position in the
                    // gallery.
                    int newIndex = imgUrlList.size();
                    ThreadContent content = row.content;

                    // Height over width. A zero width leaves the ratio at 0, so the image is
                    // excluded below.
                    float ratio = 0.0f;
                    // avoid division by zero
                    if (content.getWidth().intValue() != 0) {
                        ratio = content.getHeight() / (float) content.getWidth();
                    }
                    // Very wide images are left out of the gallery and keep a null imgList.
                    // Example: 1000x50 gives 0.05 and is excluded; 800x600 gives 0.75 and gets the
                    // next index.
                    if (ratio > 0.1f) {
                        imgUrlList.add(content.getImg());
                        row.imgIndex = newIndex;
                        // All gallery rows hold the same list instance, so each row sees every
                        // image once the loop ends.
                        row.imgList = imgUrlList;
                    }
                } else if (TextUtils.equals(row.type, ForumRowFactory.Type.IMAGE_LINK)) {
                    ThreadContent content = row.content;
                    // Only the size is fetched here, in the background; the result lands in
                    // `cache`.
                    preloadImageSize(content.getImgUrl());
                }
            }
        }

        // reply Title
        ForumRowWrap row = createReplyHeaderRow();
        appendRow(row, rows, viewTypeMap);
    }

    /**
     * Rows that are null or have a null type are dropped without using up a position.
     */
    private static void appendRow(ForumRowWrap rowWrap, List<ForumRowWrap> rows, SparseArray<Integer> viewTypeMap) {
        if (rowWrap == null || rowWrap.type == null) {
            return;
        }
        // Duplicates are ignored, so indexOf returns the index from the type's first registration.
        // Example: if "text" was added first and "image" second, a later "text" row maps to 0 and
        // "image" to 1. The list is never cleared, so indexes stay the same for the process.
        types.add(rowWrap.type);
        rows.add(rowWrap);
        int type = types.indexOf(rowWrap.type);
        // The current position is the key and the counter moves on; SparseArray.append is cheapest
        // when keys only grow.
        viewTypeMap.append(rowCounter++, type);
    }

    private static void appendForumNoMoreRow(List<ForumRowWrap> rows,
            BbsThreadDetailList forumDetail, SparseArray<Integer> viewTypeMap) {
        if (forumDetail.getForumData() == null || forumDetail.getForumData().size() <= 0) {
            ForumRowWrap noMoreRow = new ForumRowWrap();
            noMoreRow.type = Type.NO_MORE;
            // The row before the no-more row is flagged isLast so its view can show itself as the
            // end.
            int count = rows.size();
            if (count > 0) {
                rows.get(count - 1).isLast = true;
            }
            appendRow(noMoreRow, rows, viewTypeMap);
        }
    }

    private static void appendReplyNoMoreRow(List<ForumRowWrap> rows,
            BbsThreadReplyList forumDetail, SparseArray<Integer> viewTypeMap) {
        // A false hasMore flag means this page is the last one.
        if (!forumDetail.getHasMore()) {
            ForumRowWrap noMoreRow = new ForumRowWrap();
            noMoreRow.type = Type.NO_MORE;

            int count = rows.size();
            if (count > 0) {
                rows.get(count - 1).isLast = true;
            }
            appendRow(noMoreRow, rows, viewTypeMap);
        }
    }

    private static void appendEssayNoMoreRow(List<ForumRowWrap> rows,
                                             EssayDetail forumDetail, SparseArray<Integer> viewTypeMap) {
        // isMoreReply is numeric; zero or less means there are no further replies.
        if (forumDetail.isMoreReply() <= 0) {
            ForumRowWrap noMoreRow = new ForumRowWrap();
            noMoreRow.type = Type.ESSAY_NO_MORE;
            int count = rows.size();
            if (count > 0) {
                rows.get(count - 1).isLast = true;
            }
            appendRow(noMoreRow, rows, viewTypeMap);
        }
    }

    private static ForumRowWrap createReplyHeaderRow() {
        ForumRowWrap row = new ForumRowWrap();
        row.type = ForumRowFactory.Type.REPLY_HEADER;
        return row;
    }

    /**
     * The row type is the content's own type string, used as is. An image table starts a size
     * lookup for each non-empty cell URL.
     */
    private static ForumRowWrap createContentRow(BbsThreadDetailInfo threadContentDetailInfo,
            ThreadContent threadContent) {

        ForumRowWrap row = new ForumRowWrap();

        row.type = threadContent.getType();

        if (row.type.equals(Type.IMAGE_TABLE)) {
            preloadTableImages(threadContent.getTableImageList());
        }

        row.detailInfo = threadContentDetailInfo;
        row.content = threadContent;

        return row;
    }

    /**
     * Builds the essay rows in a fixed order: the author row always, the message row only when the
     * text is non-empty, the image row when the image list is non-empty, and the card row when a
     * card is present. The reply header and the replies follow.
     */
    public static List<ForumRowWrap> create(EssayDetail forumDetail, SparseArray<Integer> viewTypeMap) {
        rowCounter = 0;
        List<ForumRowWrap> rows = new ArrayList<>();
        if (forumDetail != null) {
            List<ForumRowWrap> infoRows = new ArrayList<ForumRowWrap>();
            EssayDetail.AuthorBean authorDetailInfo = forumDetail.getAuthor();
            FeelingBean contentDetailInfo = forumDetail.getFeeling();
            appendRow(createEssayAuthorRow(authorDetailInfo, contentDetailInfo, infoRows), rows, viewTypeMap);
            if (contentDetailInfo.getMessage() != null && !TextUtils.isEmpty(contentDetailInfo.getMessage())) {
                appendRow(createEssayMessageRow(contentDetailInfo, infoRows), rows, viewTypeMap);
            }
            if (contentDetailInfo.getImages().size() != 0) {
                appendRow(createEssayImageRow(contentDetailInfo, infoRows), rows, viewTypeMap);
            }
            if (forumDetail.getCard() != null) {
                appendRow(createEssayCardRow(forumDetail.getCard(), infoRows), rows, viewTypeMap);
            }

            ForumRowWrap row = createReplyHeaderRow();
            appendRow(row, rows, viewTypeMap);

            List<BbsThreadDetailInfo> essayReplyBeanList = forumDetail.getReplys();
            if (essayReplyBeanList != null) {
                for (int i = 0; i < essayReplyBeanList.size(); ++i) {
                    BbsThreadDetailInfo replyBean = essayReplyBeanList.get(i);
                    ForumRowWrap replyRow = createReplyRow(replyBean, replyBean.getThreadContent());
                    appendRow(replyRow, rows, viewTypeMap);
                }
                // When a reply list is present, even an empty one, isMoreReply alone decides
                // whether the essay no-more row follows.
                appendEssayNoMoreRow(rows, forumDetail, viewTypeMap);
            } else if (TextUtils.equals(forumDetail.getPage(), "1") || essayReplyBeanList != null || forumDetail.isMoreReply() > 0) {
                // 第一页回复列表为空，代表无回复
                appendRow(createNoReplyRow(), rows, viewTypeMap);
            } else {
                // 非第一页回复列表为空，并且没有更多回复，代表无更多回复
                appendEssayNoMoreRow(rows, forumDetail, viewTypeMap);
            }

        }
        return rows;
    }

    private static ForumRowWrap createEssayMessageRow(FeelingBean mContentDetailInfo, List<ForumRowWrap> infoRows) {
        ForumRowWrap row = new ForumRowWrap();
        row.type = ForumRowFactory.Type.ESSAY_MESSAGE;
        row.mContentDetailInfo = mContentDetailInfo;
        return row;
    }

    private static ForumRowWrap createEssayAuthorRow(EssayDetail.AuthorBean mAuthorDetailInfo, FeelingBean mContentDetailInfo,
                                                     List<ForumRowWrap> infoRows) {

        ForumRowWrap row = new ForumRowWrap();
        row.type = ForumRowFactory.Type.ESSAY_AUTHOR;
        row.mContentDetailInfo = mContentDetailInfo;
        row.mAuthorDetailInfo = mAuthorDetailInfo;
        return row;
    }

    /**
     * One row holds the whole image list rather than one row per image.
     */
    private static ForumRowWrap createEssayImageRow(FeelingBean mContentDetailInfo, List<ForumRowWrap> infoRows) {
        ForumRowWrap row = new ForumRowWrap();
        row.type = ForumRowFactory.Type.ESSAY_IMAGE;
        row.mImagesDetailInfo = mContentDetailInfo.getImages();
        return row;
    }

    private static ForumRowWrap createEssayCardRow(CardBean mCardDetailInfo, List<ForumRowWrap> infoRows) {
        ForumRowWrap row = new ForumRowWrap();
        row.type = ForumRowFactory.Type.ESSAY_CARD;
        row.mCardDetailInfo = mCardDetailInfo;
        return row;
    }

    private static ForumRowWrap createNoReplyRow() {
        ForumRowWrap row = new ForumRowWrap();
        row.type = Type.NO_REPLY;
        return row;
    }

    /**
     * Builds the rows for a later essay reply page, with no header. The no-more row is still
     * decided by isMoreReply when the replies are null.
     */
    public static List<ForumRowWrap> append(EssayDetail forumDetail, SparseArray<Integer> viewTypeMap) {
        List<ForumRowWrap> rows = new ArrayList<>();
        if (forumDetail == null) {
            return rows;
        }

        List<BbsThreadDetailInfo> essayReplyBeanList = forumDetail.getReplys();
        if (essayReplyBeanList != null) {
            for (int i = 0; i < essayReplyBeanList.size(); ++i) {
                BbsThreadDetailInfo replyBean = essayReplyBeanList.get(i);
                ForumRowWrap replyRow = createReplyRow(replyBean, replyBean.getThreadContent());
                appendRow(replyRow, rows, viewTypeMap);
            }
        }
        appendEssayNoMoreRow(rows, forumDetail, viewTypeMap);
        return rows;
    }

    /**
     * Which fields are filled depends on type. Thread content rows use detailInfo and content,
     * reply rows use detailInfo and threadContents, and essay rows use the m-prefixed fields.
     * Gallery images add imgList and imgIndex. isLast is set on the row just before a no-more row.
     */
    public static class ForumRowWrap {
        public String type;
        public List<ThreadContent> threadContents;
        public BbsThreadDetailInfo detailInfo;
        public ThreadContent content;
        public boolean isExpand = false;
        public boolean isLast = false;

        public String page;

        public EssayDetail.AuthorBean mAuthorDetailInfo;
        public FeelingBean mContentDetailInfo;
        public List<ImagesBean> mImagesDetailInfo;
        public CardBean mCardDetailInfo;
        public Set<String> poids = new TreeSet<>();

        public ArrayList<String> imgList;
        public int imgIndex;
    }

    /**
     * Content row types come straight from ThreadContent.getType, so these strings must equal the
     * values in that data for the IMAGE, IMAGE_LINK and IMAGE_TABLE checks to match.
     */
    public static class Type {
        public static String TITLE = "title";
        public static String IMAGE = "image";
        public static String TEXT = "text";
        public static String TEXT_BOLD = "bold";
        public static String QUOTE = "quote";
        public static String LINK = "link";
        public static String TEXT_LINK = "text_link";
        public static String COLOR_TEXT = "color";
        public static String IMAGE_LINK = "image_link";
        public static String REPLY = "reply";
        public static String REPLY_HEADER = "reply_header";
        public static String ATTACHE = "attache";
        public static String TABLE = "table";
        public static String IMAGE_TABLE = "image_table";
        public static String HIDE_TEXT = "hide_text";
        public static String VIDEO = "video";
        public static String THREAD_INFO = "thread_id";
        public static String SPLIT_LINE = "split_line";
        public static String SPLIT_LINE_BOLD = "split_line_bold";
        public static String VOTING = "voting";
        public static String RUSH = "rush";
        public static String ACTIVITY = "activity";
        public static String THREAD_RELATE = "relate_thread";
        public static String LIKE_BUTTON = "like_button";
        public static String SHARE_BUTTONS = "share_buttons";
        public static String NO_MORE = "no_more";
        public static String AUTHOR_INFO = "user_info";
        public static String FORUM_INFO = "forum_info";
        public static String COPYRIGHT = "copyright";
        public static String FORUM_HINT = "forum_hint";
        public static String ERROR_DATA = "error_data";
        public static String REPLY_COMMENT = "reply_comment";
        public static String PRODUCT_RECOMMEND = "relate_products";
        public static String ESSAY_AUTHOR = "essay_author";
        public static String ESSAY_MESSAGE = "essay_message";
        public static String ESSAY_CARD = "essay_card";
        public static String ESSAY_IMAGE = "essay_image";
        public static String ESSAY_REPLY = "essay_reply";
        public static String NO_REPLY = "no_reply";
        public static String ESSAY_NO_MORE = "essay_no_more";
        public static String FEEDBACK = "bug_info";

        public static List<String> textTypeList = Arrays.asList(new String[] {
                TITLE, TEXT, TEXT_BOLD, QUOTE
        });
    }

    /**
     * This is the next key written to viewTypeMap. Only create and createDetail reset it to 0.
     */
    private static int rowCounter = 0;
    /**
     * Shared by all builders; a type's index here is its adapter view type.
     */
    public static SetList<String> types = new SetList<>();

    @SuppressWarnings("serial")
    public static class SetList<T> extends LinkedList<T> {
        private static final long serialVersionUID = 143432224234L;

        @Override
        public boolean add(T object) {
            boolean b = false;
            if (size() == 0) {
                b = super.add(object);
            } else {
                boolean flag = false;
                // The linear scan makes each add O(n) in the number of distinct types.
                for (Iterator<T> iterator = iterator(); iterator.hasNext();) {
                    if (iterator.next().equals(object)) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    b = super.add(object);
                }
            }
            return b;
        }
    }

    /**
     * Receivers get only the "url" extra and read the size from `cache`.
     */
    public static String GET_IMAGE_SIZE_ACTION = "get_image_size_action";
    /**
     * Image sizes keyed by URL, filled from background threads, so access is synchronized.
     */
    public static Map<String, Pair<Integer, Integer>> cache =
            Collections.synchronizedMap(new HashMap<String, Pair<Integer, Integer>>());

    /**
     * Emits the URL on a fresh thread, so the cache lookup or download below runs off the caller's
     * thread.
     */
    private static void preloadImageSize(String imgUrl) {
        subscribeAndLogErrors(
                Observable.just(imgUrl).subscribeOn(Schedulers.newThread())
        );
    }

    /**
     * Flattens the table's rows into cell URLs and drops empty ones. The whole chain runs on one
     * new thread. Example: [["a", ""], ["b"]] emits "a" then "b".
     */
    private static void preloadTableImages(List<List<String>> tableImageList) {
        subscribeAndLogErrors(Observable.from(tableImageList).subscribeOn(Schedulers.newThread()).flatMap(new Func1<List<String>, Observable<String>>() {
            @Override
            public Observable<String> call(List<String> tableRow) {
                return Observable.from(tableRow);
            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String url) {
                return !TextUtils.isEmpty(url);
            }
        }));
    }

    /**
     * For each URL, first looks for Fresco's encoded disk-cache entry and reads only the
     * dimensions from the file. Otherwise it downloads the image and parses its size with
     * SimpleImageInfo. Found sizes go to broadcastImageSize; errors are printed and nothing
     * reaches the caller.
     */
    private static void subscribeAndLogErrors(Observable<String> obs) {
        obs.map(new Func1<String, Object>() {
            @Override
            public Object call(String url) {
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache()
                        .getResource(cacheKey);
                Pair<Integer, Integer> size = null;
                if (resource != null) {
                    // This cast expects the main file cache to hand back file-backed resources.
                    File file = ((FileBinaryResource) resource).getFile();
                    if (file != null && file.exists()) {
                        InputStream is;
                        try {
                            is = new FileInputStream(file);
                            size = BitmapUtil.decodeDimensions(is);
                            broadcastImageSize(size, url);

                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // not in the disk cache: download the image and read its size from the stream
                    try {
                        // toBlocking().first() blocks this worker thread until the download's
                        // first response has been mapped to a size.
                        size = ApiManager.download(url).map(new Func1<Response<ResponseBody>, Pair<Integer, Integer>>() {
                            @Override
                            public Pair<Integer, Integer> call(Response<ResponseBody> response) {
                                InputStream is = response.body().byteStream();
                                Pair<Integer, Integer> imageSize = null;
                                try {
                                    SimpleImageInfo info = new SimpleImageInfo(is);
                                    int width = info.getWidth();
                                    int height = info.getHeight();
                                    // The pair is stored as (width, height), the same order as the
                                    // cache-hit path.
                                    imageSize = Pair.create(width, height);
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return imageSize;
                            }
                        }).toBlocking().first();
                        // The size may be null if parsing failed; broadcastImageSize ignores null.
                        broadcastImageSize(size, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return size;
            }
        }).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object object) {

            }
        });
    }

    /**
     * The size is stored before the broadcast, so a receiver that looks up the URL finds it. A
     * null size causes neither.
     */
    private static void broadcastImageSize(Pair<Integer, Integer> size, String url) {
        if (size != null) {
            cache.put(url, size);
            Intent intent = new Intent();
            intent.setAction(GET_IMAGE_SIZE_ACTION);
            intent.putExtra("url", url);
            LocalBroadcastManager.getInstance(BbsApp.getContext()).sendBroadcast(intent);
        }
    }

    private static String logTag = ForumRowFactory.class.getSimpleName();

    /**
     * A reply with no info or an empty post id becomes an ERROR_DATA row rather than being
     * dropped, so it still takes a position.
     */
    private static ForumRowWrap createReplyRow(BbsThreadDetailInfo threadContentDetailInfo,
                                               List<ThreadContent> threadContents) {

        ForumRowWrap row = new ForumRowWrap();

        if (isValidReply(threadContentDetailInfo)) {
            row.type = Type.REPLY;
            row.detailInfo = threadContentDetailInfo;
            row.threadContents = threadContents;
        } else {
            row.type = Type.ERROR_DATA;
        }
        return row;
    }

    private static boolean isValidReply(BbsThreadDetailInfo threadContentDetailInfo) {
        return threadContentDetailInfo != null && !TextUtils.isEmpty(threadContentDetailInfo.getPostId());
    }

    public static boolean firstFollow;
}
