package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.bbs.qanda.util.ActionUtil;

public class MiddlewareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a URL that is https when the data URI uses https and http for any other scheme,
        // opens it in the web page, and finishes at once.
        Intent intent=getIntent();
        Uri uri=intent.getData();
        String url="";
        if(intent!=null && uri!=null){
            if("https".equals(uri.getScheme())){
               url= uri.toString();
            }else{
                Uri.Builder builder=uri.buildUpon();
               url= builder.scheme("http").build().toString();
            }
            ActionUtil.viewUrl(this, url);
        }

        finish();
    }
}
