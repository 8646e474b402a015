/*
 * Builds and fills forum post rows, using one of five layouts chosen by an integer type: no
 * picture, one picture, several pictures, a vote, or an empty placeholder. setHolder inflates the
 * layout for the type, collects its views into a new holder and tags the row with it. updateData
 * then takes that holder and a ForumRecommendInfo and writes titles, counts and images into it.
 * The instance that calls these methods only acts as a factory, because the filled data lives in
 * the holder kept as the row's tag. loadImage remembers the last URL on each ImageView, so a
 * repeated call with the same URL does nothing.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.detail.ForumRecommendInfo;
import com.xiaomi.bbs.business.feedback.detail.ImageUtils;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.util.StringUtils;

public class ForumListViewHolder {

    /**
     * Type codes select the layout in setHolder and the filling branch in updateData. Both calls
     * for one row must pass the same code.
     */
    private static final int TYPE_NO_PICTURE = 0;
    private static final int TYPE_ONE_PICTURE = 1;
    private static final int TYPE_MORE_PICTURE = 2;
    private static final int TYPE_VOTE = 3;
    private static final int TYPE_EMPTY = 4;
    public int type;

    public ImageView ivAvatar;
    public TextView tvName;
    public TextView tvGroup;
    public TextView tvForumName;
    public TextView tvForumTitle;
    public TextView tvForumSummary;
    public ViewGroup vgHeadView;

    public TextView tvForumType;
    public TextView tvForumDateline;

    public ImageView ivForumViews;
    public TextView tvForumViews;

    public ImageView ivForumReplies;
    public TextView tvForumReplies;

    public ImageView ivForumLikes;
    public TextView tvForumLikes;

    public LinearLayout llPostStatus;
    public TextView tvPostStatusLeft;
    public TextView tvPostStatusRight;

    //for one picture
    public ImageView ivForumSingleImage;

    //for more picture
    public ImageView ivForumImageOne;
    public ImageView ivForumImageTwo;
    public ImageView ivForumImageThree;

    //for vote
    public RelativeLayout rlVoterLayout;
    public TextView tvVoterNumber;

    /**
     * For a known type this always inflates a fresh row and ignores the convertView passed in.
     * Views go into a new holder, not this one, which is attached with setTag and must be read
     * back with getTag before updateData. For an unknown type nothing is inflated and convertView
     * is used as given.
     */
    public View setHolder(View convertView, Context context, ViewGroup parent, int type) {
        ForumListViewHolder viewHolder = new ForumListViewHolder();
        switch (type) {
            case TYPE_NO_PICTURE:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_none_picture, parent, false);
                break;
            case TYPE_ONE_PICTURE:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_one_picture, parent, false);
                viewHolder.ivForumSingleImage = (ImageView) convertView.findViewById(R.id.single_image);
                break;
            case TYPE_MORE_PICTURE:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_more_picture, parent, false);
                viewHolder.ivForumImageOne = (ImageView) convertView.findViewById(R.id.forum_image_one);
                viewHolder.ivForumImageTwo = (ImageView) convertView.findViewById(R.id.forum_image_two);
                viewHolder.ivForumImageThree = (ImageView) convertView.findViewById(R.id.forum_image_three);
                break;
            case TYPE_VOTE:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_vote, parent, false);
                viewHolder.rlVoterLayout = (RelativeLayout) convertView.findViewById(R.id.vote_view);
                viewHolder.tvVoterNumber = (TextView) convertView.findViewById(R.id.voter_numbers);
                break;
            case TYPE_EMPTY:
                convertView = LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false);
                break;
            default:
                break;
        }

        //empty view only has static layout view
        if (type != TYPE_EMPTY) {
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tvGroup = (TextView) convertView.findViewById(R.id.group);
            viewHolder.tvForumName = (TextView) convertView.findViewById(R.id.forum_name);
            viewHolder.vgHeadView = (ViewGroup) convertView.findViewById(R.id.head_view);
            viewHolder.tvForumTitle = (TextView) convertView.findViewById(R.id.forum_title);
            viewHolder.tvForumSummary = (TextView) convertView.findViewById(R.id.forum_summary);

            viewHolder.tvForumType = (TextView) convertView.findViewById(R.id.forum_type);
            viewHolder.tvForumDateline = (TextView) convertView.findViewById(R.id.dateline);

            viewHolder.ivForumViews = (ImageView) convertView.findViewById(R.id.iv_forum_views);
            viewHolder.tvForumViews = (TextView) convertView.findViewById(R.id.forum_views);

            viewHolder.ivForumReplies = (ImageView) convertView.findViewById(R.id.iv_forum_replies);
            viewHolder.tvForumReplies = (TextView) convertView.findViewById(R.id.forum_replies);

            viewHolder.ivForumLikes = (ImageView) convertView.findViewById(R.id.iv_forum_likes);
            viewHolder.tvForumLikes = (TextView) convertView.findViewById(R.id.forum_likes);

            viewHolder.llPostStatus = (LinearLayout) convertView.findViewById(R.id.post_status);
            viewHolder.tvPostStatusLeft = (TextView) convertView.findViewById(R.id.post_status_left);
            viewHolder.tvPostStatusRight = (TextView) convertView.findViewById(R.id.post_status_right);
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Does nothing for empty rows. For the other types, the type must match the one used in
     * setHolder so that the type-specific holder fields are set. isPicked is not read.
     */
    public void updateData(Context context, ForumListViewHolder holder, ForumRecommendInfo forumRecommendInfo, int type, boolean isPicked) {
        if (type != TYPE_EMPTY) {
            new CircleTransform(context);

            // imgUrls must have enough entries for the type. Single-picture rows read index 0.
            // Multi-picture rows read two entries when the length is exactly 2, and three for any
            // other length.
            String[] imgUrls = forumRecommendInfo.getFirstPost().getImgUrls();
            switch (type) {
                case TYPE_NO_PICTURE:
                    break;
                case TYPE_ONE_PICTURE:
                    loadImage(holder.ivForumSingleImage, imgUrls[0], R.drawable.solid_gray_line);
                    break;
                case TYPE_MORE_PICTURE:
                    if (imgUrls.length == 2) {
                        loadImage(holder.ivForumImageOne, imgUrls[0], R.drawable.solid_gray_line);
                        loadImage(holder.ivForumImageTwo, imgUrls[1], R.drawable.solid_gray_line);
                        // INVISIBLE rather than GONE keeps the third slot's space in the layout.
                        holder.ivForumImageThree.setVisibility(View.INVISIBLE);
                    } else {
                        loadImage(holder.ivForumImageOne, imgUrls[0], R.drawable.solid_gray_line);
                        loadImage(holder.ivForumImageTwo, imgUrls[1], R.drawable.solid_gray_line);
                        loadImage(holder.ivForumImageThree, imgUrls[2], R.drawable.solid_gray_line);
                        // Shown again in case this holder was last filled by a two-image post.
                        holder.ivForumImageThree.setVisibility(View.VISIBLE);
                    }
                    break;
                case TYPE_VOTE:
                    holder.rlVoterLayout.setVisibility(View.VISIBLE);
                    Resources res = context.getResources();
                    String voters = forumRecommendInfo.getVoters();
                    // The voters string picks the plural form and is also the format argument. For
                    // example, "3" selects the form for 3 and prints 3.
                    holder.tvVoterNumber.setText(res.getQuantityString(R.plurals.voter_numbers, FormatUtil.parseInt(voters), voters));
                    break;
            }

            holder.vgHeadView.setVisibility(View.GONE);

            // The dateline view shows the author's name, not a date.
            holder.tvForumDateline.setText(forumRecommendInfo.getUser().getName());
            holder.tvForumType.setVisibility(View.VISIBLE);
            // Falls back to the topic_stamp_minus_1 text when the stamp is missing or its name is
            // empty.
            holder.tvForumType.setText(forumRecommendInfo.getStamp() == null
                    || !StringUtils.notEmpty(forumRecommendInfo.getStamp().getName())
                    ? context.getString(R.string.topic_stamp_minus_1) : forumRecommendInfo.getStamp().getName());
            // Selected marks rows that show the fallback text. The check compares text, so a stamp
            // whose name equals that string is selected too.
            holder.tvForumType.setSelected(holder.tvForumType.getText().toString().equals(context.getString(R.string.topic_stamp_minus_1)));
            holder.tvForumTitle.setText(forumRecommendInfo.getTitle());

            if (TextUtils.isEmpty(forumRecommendInfo.getReply())) {
                holder.tvForumSummary.setVisibility(View.GONE);
            } else {
                holder.tvForumSummary.setText(forumRecommendInfo.getReply());
            }

            //浏览量
            if (StringUtils.isEmpty(forumRecommendInfo.getViews()) || "0".equals(forumRecommendInfo.getViews())) {
                holder.ivForumViews.setVisibility(View.GONE);
                holder.tvForumViews.setVisibility(View.GONE);
            } else {
                holder.ivForumViews.setVisibility(View.VISIBLE);
                holder.tvForumViews.setVisibility(View.VISIBLE);
                holder.tvForumViews.setText(forumRecommendInfo.getViews());
            }
            //回帖
            if (StringUtils.isEmpty(forumRecommendInfo.getReplies()) || "0".equals(forumRecommendInfo.getReplies())) {
                holder.ivForumReplies.setVisibility(View.GONE);
                holder.tvForumReplies.setVisibility(View.GONE);
            } else {
                holder.ivForumReplies.setVisibility(View.VISIBLE);
                holder.tvForumReplies.setVisibility(View.VISIBLE);
                holder.tvForumReplies.setText(forumRecommendInfo.getReplies());
            }

            //点赞, 单图帖子不显示
            if (type == TYPE_ONE_PICTURE || StringUtils.isEmpty(forumRecommendInfo.getLikes()) || "0".equals(forumRecommendInfo.getLikes())) {
                holder.ivForumLikes.setVisibility(View.GONE);
                holder.tvForumLikes.setVisibility(View.GONE);
            } else {
                holder.ivForumLikes.setVisibility(View.VISIBLE);
                holder.tvForumLikes.setVisibility(View.VISIBLE);
                holder.tvForumLikes.setText(forumRecommendInfo.getLikes());
            }
        }
    }

    /**
     * Loads only when the url is non-empty, the view exists, and the url differs from the one
     * stored under the pseudo_topic_image_id tag. The url is then recorded, so a later call with
     * the same url on that view does nothing, whatever the load's outcome.
     */
    public static void loadImage(ImageView view, String url, int defaultResId) {
        if (!StringUtils.isEmpty(url) && view != null && !url.equals(view.getTag(R.id.pseudo_topic_image_id))) {
            ImageUtils.loadImage(view, url, defaultResId);
            view.setTag(R.id.pseudo_topic_image_id, url);
        }
    }
}
