/*
 * Binds a CMS entry to a voting row made of a subject, an author line and a vote count. For view
 * type 4 the subject is set as plain text; otherwise it is trimmed and passed through
 * SmileyParser. The color comes from the entity or falls back to a dark gray. The author line is
 * built by RichTextUtil from the author name and VIP type and level, and the count comes from the
 * view entity's amount.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

public class CmsVoting extends BaseListItem<CmsMainEntity> {

    private TextView subjectView;
    private TextView posterView;
    private TextView votingNumberView;
    private Context context;

    public CmsVoting(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.subjectView = (TextView) findViewById(R.id.cms_item_text_title);
        this.posterView = (TextView) findViewById(R.id.poster_tv);
        this.votingNumberView = (TextView) findViewById(R.id.voting_number);
    }

    @Override
    public void bind(CmsMainEntity cmsEntity) {
        if (!TextUtils.isEmpty(cmsEntity.getSubject())) {
            // View type 4 skips both the smiley parsing and the trim.
            if(cmsEntity.getView_type() == 4){
                subjectView.setText(cmsEntity.getSubject());
            }else{
                SmileyParser.setText(subjectView, cmsEntity.getSubject().trim());
            }
        }

        // Unlike the subject text, the color is applied even when the subject is empty. An
        // unparseable "#" value is logged and leaves the previous color.
        String color = cmsEntity.getColor();
        if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
            try {
                subjectView.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                LogUtil.d(CmsAd.class.getSimpleName(), "error bg_color!");
            }
        } else {
            subjectView.setTextColor(Color.parseColor("#FF444444"));
        }

        // Some layouts have no poster view, and then findViewById returned null; the author line
        // is simply skipped in that case.
        if (posterView != null) {
            posterView.setText(RichTextUtil.getNewsListItemAuthor(context, cmsEntity.getAuthor(),
                    cmsEntity.getUviptype(), cmsEntity.getUviplevel()));
        }
        // getViewEntity() is not null-checked here, and the amount is shown as its plain string
        // form.
        votingNumberView.setText(String.valueOf(cmsEntity.getViewEntity().amount));
    }
}
