/*
 * Loads one post and its comments over HTTP when the screen opens, parses the JSON into a
 * QueryResult and only logs the result. onCreate sets the layout, builds the DsHttpUtils client in
 * initData and then calls getCardDetail with the id "1". That order matters because getCardDetail
 * sends through the http field. parseCardDetail reads data.post into a CardDetail, copies
 * head_photo, type and name from the post's author JSON onto it, reads the top-level share_link,
 * and reads data.comments into a Comment list. A separate upload-token request hands the
 * upload_token and qiniu_key from its data object to getQINIU.
 */
package com.zenratro.expert.activity;

import android.os.Bundle;

import com.zenratro.expert.data.CardDetail;
import com.zenratro.expert.data.Comment;
import com.zenratro.expert.data.QueryResult;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsLogUtil;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.killer.whale.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity{
    /**
     * Created in initData; every request in this class goes through it, so it is null until
     * onCreate has reached initData.
     */
    private DsHttpUtils http;
    
    private ArrayList<String> mPaths = new ArrayList<String>();
    private ArrayList<String> mUrls = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzdetail);
        initView();
        initData();
        registerListener();
        // Runs after initData so that http is set; the post id is fixed here.
        getCardDetail("1");
    }
    
    private void initView() {
        
    }

    private void initData() {

        http=new DsHttpUtils(this);
    }


    private void registerListener() {
        
    }
    private  void  getCardDetail(String id){
        // The id is appended to the path. The callback only logs progress, start, success and
        // failure; nothing is shown on screen.
        http.send(HttpRequest.HttpMethod.POST, "http://apidev.example/post//"+id, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

               LogUtils.e("onLoading---");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                new JSONException(responseInfo.result);
                LogUtils.e("onSuccess---" + responseInfo.result);
                // parseCardDetail catches its own parse errors, so a malformed body gives a
                // QueryResult with some fields left unset rather than an exception here.
                QueryResult<Comment> mQueryResult = parseCardDetail(responseInfo.result);
             
                DsLogUtil.e("info", mQueryResult.getList().size()+"\\CardDetail--"+String.valueOf(mQueryResult.getmCardDetail())+"----boolean---"+mQueryResult.getShare_link());
            }

            @Override
            public void onStart() {
               DsLogUtil.e("info", "onStart");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
               DsLogUtil.e("info", "onFailure");
            }
        });
    }
    /**
     * Uses two independent try blocks. A failure reading the post leaves the card detail and share
     * link unset, but the comments are still parsed, and the other way round.
     */
    private QueryResult<Comment> parseCardDetail(String json){
        QueryResult<Comment> mResult = new QueryResult<Comment>();
        
        // list is the key path to the comments array (data, then comments); listso is the path to
        // the post object (data, then post).
        List<String> list = new ArrayList<>();
        List<Comment> mComments = new ArrayList<>();
        list.add("data");
        List<String> listso = new ArrayList<>();
        listso.add("data");
        listso.add("post");
        CardDetail mCardDetail = null;
        try{
            mCardDetail = JsonUtils.getBean(json,listso,"",CardDetail.class);
            // author holds a JSON string, so it is parsed a second time to copy head_photo, type
            // and name onto the card; optString does not throw for a missing key.
            JSONObject jsonObject = new JSONObject(mCardDetail.author);
            // share_link is read from the top level of the response, not from inside data.
            JSONObject jsonObject1 = new JSONObject(json);
            mCardDetail.head_photo  = jsonObject.optString("head_photo");
            mCardDetail.type = jsonObject.optString("type");
            mCardDetail.name = jsonObject.optString("name");
            mResult.setShare_link(jsonObject1.optString("share_link"));
            mResult.setmCardDetail(mCardDetail);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // If getBeanList throws, mComments stays the empty list created above, so the logging
            // loop below still runs with zero iterations.
            mComments =  JsonUtils.getBeanList(json,list,"comments",Comment.class);
            mResult.setList(mComments);
        }catch (Exception e){
            e.printStackTrace();
        }
        for(int i=0;i<mComments.size();i++){
            DsLogUtil.e("info",mComments.get(i).toString());
        }
        DsLogUtil.e("info",String.valueOf(mCardDetail));
        return mResult;
    }
    /**
     * 获取七牛的token */
    private  void  getQNToken( ){
        // The request has no body. The response's data field is itself a JSON string, which is
        // parsed again to get upload_token and qiniu_key.
        http.send(HttpRequest.HttpMethod.POST, "http://apidev.example/uploadtoken", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String str = new JSONObject(responseInfo.result.toString()).optString("data");
                    JSONObject object = new JSONObject(str);
                    String upload_token = object.optString("upload_token");
                    String qiniu_key = object.optString("qiniu_key");
                    getQINIU(upload_token, qiniu_key);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private  void  getQINIU(String qiniuToken,String qiniu_key ){



    }

}
