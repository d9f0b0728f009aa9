/*
 * Lets the user pick a province, then a city, then a district, one level per screen, and hands the
 * full choice to the profile screen. The level comes from the SELECT_AREA_TYPE extra. initData,
 * run on every resume, picks the matching request method. Each request callback turns the server's
 * province, city or district entries into ObtainArea code/name pairs in the shared areaList and
 * hands that list to the adapter. A tap in onItemClick starts a new instance of this activity one
 * level deeper, carrying the codes and names chosen so far, or opens MyInfoActivity after the
 * district level.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.entity.ObtainAreaBean;
import com.jallerex.bsyjhnsitd.entity.ObtainCityBean;
import com.jallerex.bsyjhnsitd.entity.ObtainProvinceBean;
import com.jallerex.bsyjhnsitd.https.HttpRequest;
import com.jallerex.bsyjhnsitd.https.HttpRequestSate;
import com.jallerex.bsyjhnsitd.https.HttpRequestWrap;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地区页面
 */
public class SelectAreaActivity extends BaseActivity implements MyRecyclerAdapter.OnItemClickLitener{
    /**
     * Both are created again on every initData call, so each resume starts with a fresh request
     * helper and Gson instance.
     */
    private HttpRequest mHttpRequest;
    private Gson mGson;

    private RecyclerView rv_area;//recyclerView
    private MyRecyclerAdapter mAdapter;//recyclerView适配器

    /**
     * 1 = province, 2 = city, 3 = district. initData uses it to pick the request, and onItemClick
     * uses it to pick the next screen and the extras to forward.
     */
    private int type;//所选区域类型
    /**
     * The province and city fields are filled from the extras in initData, or set by a tap in
     * onItemClick, and are forwarded down the chain.
     */
    private String provinceName;//省名字
    private String provinceCode;//省编号
    private String cityName;//市名字
    private String cityCode;//市编号
    private String areaCode;//区编号
    private String areaName;//区名字

    /**
     * One list serves all three levels: each successful response clears it and refills it with
     * code/name pairs, so the adapter never mixes levels.
     */
    public List<ObtainAreaBean.ObtainArea> areaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_select_area);

        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading in onResume rather than onCreate means that returning to this screen, for
        // example pressing back from the city level, fetches the list again.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // A missing extra defaults to 1, so starting the activity with no extras shows provinces.
        type = getIntent().getIntExtra("SELECT_AREA_TYPE", 1);

        mHttpRequest = new HttpRequest();
        mGson = new Gson();

        switch (type) {
            case 1: {//请求省级别


                setTitle("选择省(自治区,直辖市)");

                obtainProvince();

                break;
            }

            case 2: {//请求市级别

                // The city level needs provinceCode for the request, and provinceName only to pass
                // it on to the next level.
                provinceName = getIntent().getStringExtra("provinceName");
                provinceCode = getIntent().getStringExtra("provinceCode");

                setTitle("请选择市");

                obtainCity();
                break;
            }

            case 3: {//请求区县级别

                // The district request uses only cityCode; the province values are read so that
                // they can be forwarded again in onItemClick.
                cityName = getIntent().getStringExtra("cityName");
                cityCode = getIntent().getStringExtra("cityCode");

                provinceName = getIntent().getStringExtra("provinceName");
                provinceCode = getIntent().getStringExtra("provinceCode");

                setTitle("请选择区,县");

                obtainArea();
                break;
            }

            // Any other value sets no title and sends no request, so the list stays empty.
            default:
                break;

        }

    }

    /***
     * 获取省级列表数据
     */
    private void obtainProvince() {

        // The callback parses jsonContent only when resultSate equals the success constant; any
        // other state shows a failure toast and leaves the current list as it is.
        mHttpRequest.obtainProvince(new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {

                if (TextUtils.equals(resultSate, CommonAttribute.HttpStateSuccess)) {
                    ObtainProvinceBean provinceBean = mGson.fromJson(jsonContent.toString(), ObtainProvinceBean.class);

                    // A null bean or an empty province list shows "no data" and keeps the previous
                    // contents.
                    if (provinceBean != null && provinceBean.content.provinceList.size() > 0) {
                        //请求到的数据

                        areaList.clear();

                        for (ObtainProvinceBean.ObtainProvince obtainProvince : provinceBean.content.provinceList) {

                            // Provinces are stored in the area type, with provinceCode and
                            // provinceName mapped to areaCode and areaName, so the adapter and
                            // onItemClick read every level the same way.
                            areaList.add(new ObtainAreaBean.ObtainArea(obtainProvince.provinceCode, obtainProvince.provinceName));
                        }

                        // The adapter gets the same list instance, and notifyDataSetChanged
                        // redraws it after the in-place clear and refill.
                        mAdapter.setAreaList(areaList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showShortToast("暂无数据");
                    }

                } else {
                    showShortToast("获取数据失败");
                }
            }


        });

    }

    /***
     * 获取市级级列表数据
     */
    private void obtainCity() {
        mHttpRequest.obtainCity(provinceCode, new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
                if (TextUtils.equals(resultSate, CommonAttribute.HttpStateSuccess)) {
                    ObtainCityBean cityBean = mGson.fromJson(jsonContent.toString(), ObtainCityBean.class);

                    if (cityBean != null && cityBean.content.cityList.size() > 0) {
                        //请求到的数据

                        areaList.clear();

                        for (ObtainCityBean.ObtainCity city : cityBean.content.cityList) {
                            // Same mapping as for provinces: the city code and name become the
                            // entry's areaCode and areaName.
                            areaList.add(new ObtainAreaBean.ObtainArea(city.cityCode, city.cityName));
                        }

                        mAdapter.setAreaList(areaList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showShortToast("暂无数据");
                    }

                } else {
                    showShortToast("获取数据失败");
                }
            }
        });

    }


    /***
     * 获取区县级列表数据
     */
    private void obtainArea() {
        mHttpRequest.obtainArea(cityCode, new HttpRequestWrap.IHttpRequestWrapCallback() {
            @Override
            public void finished(HttpRequestSate requestSate, String resultSate, String message, JSONObject jsonContent, JSONArray jsonArray) {
                if (TextUtils.equals(resultSate, CommonAttribute.HttpStateSuccess)) {
                    ObtainAreaBean areaBean = mGson.fromJson(jsonContent.toString(), ObtainAreaBean.class);

                    if (areaBean != null && areaBean.content.areaList.size() > 0) {
                        //请求到的数据
                        areaList.clear();

                        for (ObtainAreaBean.ObtainArea obtainArea : areaBean.content.areaList) {
                            // Each district is copied into a new ObtainArea holding only its code
                            // and name.
                            areaList.add(new ObtainAreaBean.ObtainArea(obtainArea.areaCode, obtainArea.areaName));
                        }

                        mAdapter.setAreaList(areaList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showShortToast("暂无数据");
                    }
                } else {
                    showShortToast("获取数据失败");
                }
            }
        });

    }

    /**
     * 初始化view
     */
    private void initView() {

        rv_area = (RecyclerView) findViewById(R.id.rv_area);
        //为RecyclerView设置LayoutManager
        rv_area.setLayoutManager(new LinearLayoutManager(this));


        mAdapter = new MyRecyclerAdapter(this);
        // The activity is the click listener, so taps reach onItemClick with the adapter position.
        mAdapter.setOnItemClickLitener(this);
        rv_area.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {

        // The entry is taken from the adapter by position, so it reflects the list that was last
        // set.
        ObtainAreaBean.ObtainArea area = mAdapter.getItemData(position);
        switch (type) {

            case 1: {//选择省级
                // A new instance of this same activity is pushed for the next level. This screen
                // stays on the back stack, so back returns to it and refetches its list.
                Intent intent = new Intent(this, SelectAreaActivity.class);

                provinceName = area.areaName;
                provinceCode = area.areaCode;

                intent.putExtra("provinceName", provinceName);
                intent.putExtra("provinceCode", provinceCode);

                intent.putExtra("SELECT_AREA_TYPE", 2);

                startActivity(intent);
                break;
            }

            case 2: {//选择市级
                // The province values received in initData are forwarded unchanged, together with
                // the tapped city, so the district screen holds both levels.
                Intent intent = new Intent(this, SelectAreaActivity.class);

                cityCode = area.areaCode;
                cityName = area.areaName;

                intent.putExtra("provinceName", provinceName);
                intent.putExtra("provinceCode", provinceCode);

                intent.putExtra("cityCode", cityCode);
                intent.putExtra("cityName", cityName);

                intent.putExtra("SELECT_AREA_TYPE", 3);

                startActivity(intent);
                break;
            }

            case 3: {//选择区县级
                // After the district level the chain ends: all six code and name extras go to
                // MyInfoActivity. None of the three selection screens is finished here.
                Intent intent = new Intent(this, MyInfoActivity.class);

                areaCode = area.areaCode;
                areaName = area.areaName;

                intent.putExtra("provinceName", provinceName);
                intent.putExtra("provinceCode", provinceCode);

                intent.putExtra("cityCode", cityCode);
                intent.putExtra("cityName", cityName);

                intent.putExtra("areaCode", areaCode);
                intent.putExtra("areaName", areaName);

                startActivity(intent);
                break;
            }

            default:
                break;
        }

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
