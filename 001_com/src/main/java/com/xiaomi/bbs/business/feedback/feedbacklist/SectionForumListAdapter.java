/*
 * Binds a list of forum recommendation entries to rows of five layouts, chosen from the ad type,
 * the voters and the first post's image count. ForumListViewHolder builds and fills each row. For
 * non-ad rows, the float status drives a status strip: -3 marks a finished post and drops the
 * matching saved draft. -2 marks a failed post and offers resend or delete. 0 hides the strip. Any
 * other value shows progress. A resend starts SyncService, sets the row to -1, and rewrites the
 * stored row through UpdateDraftTask.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.detail.FirstPost;
import com.xiaomi.bbs.business.feedback.detail.ForumRecommendInfo;
import com.xiaomi.bbs.business.feedback.detail.SyncService;
import com.xiaomi.bbs.business.feedback.detail.TopicDraft;
import com.xiaomi.bbs.business.feedback.utils.BbsProvider;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;

import java.lang.ref.SoftReference;
import java.util.List;

import org.json.JSONException;

public class SectionForumListAdapter extends BaseAdapter
{
    private Context                     context;
    /**
     * The caller's list reference is kept as is, so a delete click removes the entry from that
     * same list.
     */
    private List< ForumRecommendInfo >  forumList;

    private static final int TYPE_NO_IMAGE     = 0;
    private static final int TYPE_ONE_IMAGE    = 1;
    private static final int TYPE_MULTI_IMAGE  = 2;
    private static final int TYPE_VOTERS       = 3;
    private static final int TYPE_AD           = 4;

    /**
     * ListView needs every type in the range 0 to count-1, so the count is the highest type plus
     * one, which is 5.
     */
    private static final int TYPE_COUNT        = TYPE_AD   + 1;

    public SectionForumListAdapter( Context context,
            List< ForumRecommendInfo > forumList )
    {
        super();
        this.context = context;
        this.forumList = forumList;
    }

    @Override
    public int getCount()
    {
        return forumList.size();
    }

    @Override
    public Object getItem( int position )
    {
        return forumList.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        // Row ids are just positions, so an id changes once an earlier row is deleted.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType( int position )
    {
        ForumRecommendInfo info = forumList.get( position );
        FirstPost firstPost = info.getFirstPost();

        // The checks run in order, so an ad row with three images is still TYPE_AD. The first post
        // and its image array are read only for rows that are neither ads nor votes, and there
        // they must not be null.
        if ( info.getAdType() != null )
        {
            return TYPE_AD;
        }
        else if ( ! TextUtils.isEmpty( info.getVoters() ) ) //投票
        {
            return TYPE_VOTERS;
        }
        else
        {
            return firstPost.getImgUrls().length == 0 ? TYPE_NO_IMAGE :
                    firstPost.getImgUrls().length == 1 ? TYPE_ONE_IMAGE : TYPE_MULTI_IMAGE;
        }
    }

    @Override
    public View getView( final int i, View view, ViewGroup parent )
    {
        final ForumRecommendInfo info = (ForumRecommendInfo)getItem( i );


        // ListView hands back only a recycled view of the same type, so a new holder is built just
        // for fresh views. Every view is then read back through its tag.
        if ( view == null )
        {
            ForumListViewHolder holder = new ForumListViewHolder( );
            view = holder.setHolder( null, this.context, parent, getItemViewType( i ) );
        }

        ForumListViewHolder holder = (ForumListViewHolder)view.getTag();
        holder.updateData( context, holder, info, getItemViewType( i ), true );

        if ( getItemViewType( i ) != TYPE_AD )
        {


            // The status is compared as an exact float, so only the literal values -3, -2 and 0
            // reach these branches.
            if ( info.getStatus() == -3.0f )
            {
                holder.tvPostStatusLeft.setVisibility( View.GONE );
                holder.tvPostStatusRight.setVisibility( View.GONE );

                TopicDraft draftCallBack = info.getTopicDraft();
                TopicDraft draft = PreferencesUtil.restoreTopicDraft ( context );
                if ( draftCallBack != null && draftCallBack.equals( draft ) )
                {
                    PreferencesUtil.clearTopicDraft( context );
                }
            }
            else if ( info.getStatus() == -2.0f )
            {
                holder.tvPostStatusLeft.setVisibility( View.VISIBLE );
                holder.tvPostStatusLeft.setText( context.getString( R.string.topic_resend ) );
                holder.tvPostStatusLeft.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // The saved draft is cleared before the null check, so clicking still
                        // discards a matching saved draft when the row has none.
                        TopicDraft topicDraft = info.getTopicDraft();
                        TopicDraft oldTempDraft = PreferencesUtil.restoreTopicDraft ( context );
                        if ( topicDraft != null && topicDraft.equals( oldTempDraft ) )
                        {

                            PreferencesUtil.clearTopicDraft( context );
                        }

                        // A row without a draft has nothing to resend.
                        if ( topicDraft == null )
                        {
                            return;
                        }
                        String oldDraftStr = null;
                        try
                        {
                            // The draft is packed before setFrom changes it, so the string still
                            // matches the key of the stored row. If packing fails, the task falls
                            // back to packing the replaced draft.
                            oldDraftStr = TopicDraft.packTopicDraft( topicDraft );
                        }
                        catch ( JSONException e )
                        {
                            e.printStackTrace();
                        }
                        topicDraft.setFrom( 2 );
                        TopicDraft newDraftReadFromFile = TopicDraft.restoreTopicDraft( context, topicDraft );

                        final Intent postIntent = new Intent( context, SyncService.class ).setAction( "post_topic" )
                                .putExtra( "message", newDraftReadFromFile )
                                .putExtra( "db_uri", BbsProvider.sPostTopicUri );

                        context.startService( postIntent );

                        // With status -1, the progress branch shows (−1+1)*100 = 0% on the next
                        // redraw.
                        info.setStatus( -1.0f );
                        // Styled message text is stored on the entry as an HTML string, and the
                        // database row is written from that entry.
                        if (newDraftReadFromFile.getMessage() instanceof SpannableString)
                        {
                            newDraftReadFromFile.setMessage(Html.toHtml((SpannableString)newDraftReadFromFile.getMessage()));
                        }
                        else if (newDraftReadFromFile.getMessage() instanceof SpannableStringBuilder)
                        {
                            newDraftReadFromFile.setMessage(Html.toHtml(new SpannableString(newDraftReadFromFile.getMessage())));
                        }
                        info.setTopicDraft( newDraftReadFromFile );
                        UpdateDraftTask updateTask = new UpdateDraftTask( context );
                        updateTask.previousDraftStr = oldDraftStr;
                        // The database update runs in the background, but the list redraws at once
                        // with the new status and does not wait for it.
                        updateTask.execute(info);
                        SectionForumListAdapter.this.notifyDataSetChanged();

                    }
                } );

                holder.tvPostStatusRight.setVisibility( View.VISIBLE );
                holder.tvPostStatusRight.setText( context.getString( R.string.topic_delete ) );
                holder.tvPostStatusRight.setTextColor( context.getResources().getColor(R.color.blue));
                holder.tvPostStatusRight.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // The index is the position captured when this row was bound. Only the
                        // in-memory list changes, not the stored row.
                        forumList.remove( i );
                        SectionForumListAdapter.this.notifyDataSetChanged();
                    }
                } );
            }
            else if ( info.getStatus() == 0.0f )
            {
                holder.llPostStatus.setVisibility( View.GONE );
            }
            else
            {
                holder.tvPostStatusLeft.setVisibility( View.VISIBLE );
                holder.tvPostStatusLeft.setText( context.getString( R.string.topic_sending ) );
                holder.tvPostStatusRight.setVisibility( View.VISIBLE );
                holder.tvPostStatusRight.setTextColor( context.getResources().getColor( R.color.blue ) );
                // Progress is shown as (status + 1) * 100, truncated by the cast. For example,
                // -0.5 shows 50% and -0.25 shows 75%.
                holder.tvPostStatusRight.setText( (int)( ( info.getStatus() + 1 ) * 100 ) + "%" );
            }
        }

        return view;
    }

    /**
     * The task is a static class that holds the context only through a SoftReference. Because of
     * this, a running update does not keep the context strongly reachable.
     */
    private static class UpdateDraftTask extends AsyncTask< ForumRecommendInfo, Void, Boolean >
    {
        SoftReference softContext;
        String previousDraftStr;

        public UpdateDraftTask(Context context)
        {
            softContext = new SoftReference(context);
        }

        @Override
        protected Boolean doInBackground( ForumRecommendInfo... fri )
        {

            // The task returns false without touching the provider if the context was reclaimed,
            // no argument was passed, or the argument is null.
            if (softContext != null && softContext.get() != null && fri != null && fri.length > 0)
            {
                ContentResolver resolver = ((Context)softContext.get()).getContentResolver();

                if (fri[0] == null)
                {
                    return false;
                }

                try
                {
                    String oldDraftStr = previousDraftStr != null ? previousDraftStr
                            : TopicDraft.packTopicDraft( fri[0].getTopicDraft() );
                    ContentValues cv =  fri[0].toContentValues();
                    // Matches the stored row by its packed draft string, which was taken before
                    // the draft on the info was replaced.
                    int eff =  resolver.update( BbsProvider.sPostTopicUri, cv
                            , ForumRecommendInfo.TOPIC_DRAFT + "=?", new String[]{oldDraftStr});
                    // update returns the number of rows changed, so any non-negative count, zero
                    // included, is reported as success.
                    if (eff >= 0)
                        return true;

                }
                catch ( JSONException e )
                {
                    e.printStackTrace();
                }

                return false;
            }
            return false;
        }

        /**
         * This runs on the main thread after doInBackground and passes the result to onUpdated.
         * onUpdated does nothing here unless a subclass overrides it.
         */
        protected void onPostExecute(Boolean whatever)
        {
            onUpdated(whatever);
        }

        protected void onUpdated(Boolean whatever)
        {
        }
    }

}
