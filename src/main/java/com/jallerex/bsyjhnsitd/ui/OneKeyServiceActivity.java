/*
 * Collects a problem report for the stored device: typed text plus photos taken through a chooser
 * dialog that starts the camera or the gallery for a result. Returned photos go into one list,
 * which PhotoAdapter shows as tiles followed by one add tile; tapping that tile opens the chooser.
 * submit sends the device id, trimmed description and encoded photos under Http_submitQuestion and
 * empties the form on success, while showHistory lists the device's questions in a dialog.
 * deviceID and mHttpRequest are set in initData, so both button handlers rely on onCreate having
 * run.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;
import com.jallerex.bsyjhnsitd.utils.DateUtil;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一键服务: describe a problem, attach photos, submit it; the device's earlier questions.
 */
public class OneKeyServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The request code tells onActivityResult which source the returned Intent came from.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;

    private EditText et_problem_desc;
    private GridView gv_image;
    /**
     * Photos in the order they were added; the grid and submit both read this list, and it is
     * cleared only after a successful submit.
     */
    private final List<Bitmap> photos = new ArrayList<Bitmap>();
    private PhotoAdapter mAdapter;
    private Dialog photoDialog;
    private String deviceID;
    private HttpRequest<Map<String, Object>> mHttpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_one_key);
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitleResId(R.string.onkey_service);
        et_problem_desc = (EditText) findViewById(R.id.et_problem_desc);
        gv_image = (GridView) findViewById(R.id.gv_image);
        mAdapter = new PhotoAdapter();
        gv_image.setAdapter(mAdapter);
    }

    private void initListener() {
        gv_image.setOnItemClickListener(this);
    }

    private void initData() {
        // Read once when the screen is created, so a device id stored later is not seen until the
        // screen is created again.
        deviceID = PrefUtils.getString("ownDeviceId", null);
        mHttpRequest = new HttpRequest<Map<String, Object>>();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tile after the photos adds one.
        if (position == photos.size()) {
            // A new dialog is built on each tap, and the field keeps the latest one so onClick can
            // dismiss it.
            photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            photoDialog.setContentView(R.layout.photo_choose_dialog);
            photoDialog.findViewById(R.id.bt_cramre).setOnClickListener(this);
            photoDialog.findViewById(R.id.bt_photo).setOnClickListener(this);
            photoDialog.findViewById(R.id.bt_cancle).setOnClickListener(this);
            photoDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three chooser buttons use this listener, so every click, cancel included, first
        // closes the dialog; cancel then starts nothing.
        photoDialog.dismiss();
        if (v.getId() == R.id.bt_cramre) {
            // With no output location given, the camera returns a small bitmap in the "data"
            // extra, which onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } else if (v.getId() == R.id.bt_photo) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without an Intent, adds nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = null;
        if (requestCode == TAKE_PHOTO && data.getExtras() != null) {
            photo = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == PICK_PHOTO && data.getData() != null) {
            try {
                // Decodes the chosen gallery item at full size; if it can't be opened the
                // exception is printed and no photo is added.
                photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // decodeStream gives null for data it can't decode, and then the list is left as it was.
        if (photo != null) {
            photos.add(photo);
            mAdapter.notifyDataSetChanged();
        }
    }

    /** The submit button: the description, then the photos as base64 PNG. */
    public void submit(View v) {
        String desc = et_problem_desc.getText().toString().trim();
        // A description that is empty or only whitespace shows the hint, and nothing is sent.
        if (TextUtils.isEmpty(desc)) {
            showShortToast(R.string.problem_desc_hint);
            return;
        }
        List<String> images = new ArrayList<String>();
        for (Bitmap photo : photos) {
            images.add(HttpRequest.jpgToPng(photo));
        }
        // A LinkedHashMap keeps the keys in the order they are put: deviceID, questionDesc, then
        // images.
        Map<String, Object> question = new LinkedHashMap<String, Object>();
        question.put("deviceID", deviceID);
        question.put("questionDesc", desc);
        question.put("images", images);
        mHttpRequest.postJson(question, CommonAttribute.Http_submitQuestion, new HttpRequest.IHttpRequestCallback() {
            @Override
            public void onSuccess(String resultState, String message, JSONObject jsonContent) {
                // On success the form resets and the grid goes back to only the add tile; any
                // other state shows the server's message and keeps the form so it can be sent
                // again.
                if (TextUtils.equals(resultState, CommonAttribute.HttpStateSuccess)) {
                    showShortToast("提交成功");
                    et_problem_desc.setText("");
                    photos.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    showShortToast(message);
                }
            }
        });
    }

    /** The history button: the device's questions, newest first. */
    public void showHistory(View v) {
        mHttpRequest.obtianQuestionHistory(deviceID, new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
                // An unreachable server or a non-success state shows the message that came with
                // the callback, and no dialog opens.
                if (requestSate != HttpRequestSate.SERVER_FINISH || !TextUtils.equals(resultSate, CommonAttribute.HttpStateSuccess)) {
                    showShortToast(message);
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                // A null array gives zero rows, and the list then shows tv_empty; rows keep the
                // array's order, since nothing is sorted here.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject question = jsonArray.optJSONObject(i);
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("question", question.optString("questionDesc"));
                    row.put("createTime", DateUtil.millisecond2OrderTime(question.optString("createTime")));
                    rows.add(row);
                }
                Dialog dialog = new Dialog(OneKeyServiceActivity.this);
                dialog.setTitle(R.string.problem_history);
                dialog.setContentView(R.layout.activity_question_history);
                ListView lv_questions = (ListView) dialog.findViewById(R.id.lv_questions);
                lv_questions.setEmptyView(dialog.findViewById(R.id.tv_empty));
                // Keys map to views by position in the two arrays: "question" goes to tv_question
                // and "createTime" to tv_createTime.
                lv_questions.setAdapter(new SimpleAdapter(OneKeyServiceActivity.this, rows, R.layout.activity_question_item,
                        new String[]{"question", "createTime"}, new int[]{R.id.tv_question, R.id.tv_createTime}));
                dialog.show();
            }
        });
    }

    /**
     * Reads the activity's photos list directly, so notifyDataSetChanged after each change to that
     * list is what redraws the grid.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always one tile more than there are photos, for the add tile; with no photos only
            // the add tile shows.
            return photos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no item behind it, so it gives null.
            return position < photos.size() ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may have shown a photo or the add icon before, so the image is set
            // again on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            if (position < photos.size()) {
                image.setImageBitmap(photos.get(position));
            } else {
                image.setImageResource(R.drawable.icon_addpic_unfocused);
            }
            return convertView;
        }
    }
}
