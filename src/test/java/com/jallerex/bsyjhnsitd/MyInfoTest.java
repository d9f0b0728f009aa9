/*
 * Covers MyInfoActivity in its deviceOwner and myInfo modes and the three-level SelectAreaActivity
 * picker. In both modes the form loads the owner from the server, checks fields in a fixed order
 * on save, and then posts updatePersonalInfoAndArea. In deviceOwner mode a save also stores the
 * device id, finishes the add-device screens and opens MainActivity; in myInfo mode it only toasts
 * and finishes. Each pick in the picker starts the next level, and the last level's result reaches
 * the form through controller.newIntent, which calls onNewIntent. updates counts the posted saves,
 * so a test can show that a save that failed its checks sent nothing.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jallerex.bsyjhnsitd.ui.AddDeviceActivity;
import com.jallerex.bsyjhnsitd.ui.MainActivity;
import com.jallerex.bsyjhnsitd.ui.MyInfoActivity;
import com.jallerex.bsyjhnsitd.ui.SelectAreaActivity;
import com.jallerex.bsyjhnsitd.ui.SettingWifiActivity;
import com.jallerex.bsyjhnsitd.ui.SettingWifiHintActivity;
import com.jallerex.bsyjhnsitd.utils.CacheDataUtil;
import com.jallerex.bsyjhnsitd.utils.PrefUtils;
import com.jallerex.bsyjhnsitd.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** Jobs 6 and 7: the owner's / my info form, and the province, city and district picker. */
public class MyInfoTest extends AppTestCase {

    /**
     * The type extra selects the form's mode and ownDeviceId names the device to load; in myInfo
     * mode it is null and the stored id is used.
     */
    private static Intent info(String type, String ownDeviceId) {
        return new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class)
                .putExtra("my_info_activity_type", type).putExtra("ownDeviceId", ownDeviceId);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Counts only logged update requests, ignoring the form's initial load.
     */
    private static int updates(AppServer server) {
        return (int) server.requests().stream()
                .filter(r -> "bsyjh.updatePersonalInfoAndArea".equals(r.get("method").getAsString())).count();
    }

    /** Waits for the picker's rows, lays them out and taps the row at the position. */
    private static void pick(SelectAreaActivity picker, int rows, int position) {
        RecyclerView rv = (RecyclerView) picker.findViewById(R.id.rv_area);
        // Rows come from a server reply, so the count is awaited before layout.
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
        // Measuring and laying out at a fixed 480 by 2000 makes the RecyclerView bind view holders
        // for its rows, so findViewHolderForAdapterPosition has one to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void deviceOwnerSaveStoresDeviceClosesAddFlowAndOpensMain() {
        // The four add-device screens are opened first, so the test can check that a save in
        // deviceOwner mode finishes every one of them.
        AddDeviceActivity add = open(AddDeviceActivity.class);
        CaptureActivity capture = open(CaptureActivity.class);
        SettingWifiHintActivity hint = open(SettingWifiHintActivity.class);
        SettingWifiActivity wifi = open(SettingWifiActivity.class);
        MyInfoActivity owner = open(MyInfoActivity.class, info("deviceOwner", ESP_DEVICE));
        assertEquals(owner.getString(R.string.save_and_active), text(owner, R.id.bt_save));
        // Waiting for the loaded name shows the reply was handled; the other fields are checked
        // only after it.
        waitFor(() -> "张三".equals(text(owner, R.id.et_full_name)));
        assertEquals("13800138000", text(owner, R.id.et_phone_number));
        assertEquals("东华门街道1号", text(owner, R.id.et_detailed_address));
        assertEquals("3", text(owner, R.id.et_population));
        // The area button joins the three names with commas, while the server stores them joined
        // with underscores.
        assertEquals("北京市,市辖区,东城区", text(owner, R.id.bt_area));

        type(owner, R.id.et_full_name, "王五");
        click(owner, R.id.bt_save);
        waitFor(owner::isFinishing);
        next(owner, MainActivity.class);
        assertEquals(ESP_DEVICE, PrefUtils.getString("ownDeviceId", null));
        assertTrue(add.isFinishing() && capture.isFinishing() && hint.isFinishing() && wifi.isFinishing());
        // Only the name was typed, so the area codes and names saved are the loaded ones,
        // unchanged.
        AppServer.PersonalInfo saved = server.device(ESP_DEVICE).owner;
        assertEquals("王五", saved.userName);
        assertEquals("11_1101_110101", saved.proCityAreaCode);
        assertEquals("北京市_市辖区_东城区", saved.proCityAreaName);
        assertEquals("王五", CacheDataUtil.personalInfo.userName);
    }

    @Test
    public void myInfoLoadsStoredDeviceSavesToastsAndFinishes() {
        // No ownDeviceId extra is passed below, so the form loads this stored device.
        storeDevice(HIFLYING_DEVICE);
        MyInfoActivity mine = open(MyInfoActivity.class, info("myInfo", null));
        assertEquals(mine.getString(R.string.save), text(mine, R.id.bt_save));
        waitFor(() -> "李四".equals(text(mine, R.id.et_full_name)));
        type(mine, R.id.et_detailed_address, "天河路200号");
        click(mine, R.id.bt_save);
        waitForToast("保存成功");
        assertTrue(mine.isFinishing());
        // In myInfo mode a save opens no other screen.
        assertNull(shadowOf(mine).getNextStartedActivity());
        assertEquals("天河路200号", server.device(HIFLYING_DEVICE).owner.address);
        // The area was not edited, so the loaded code is saved back.
        assertEquals("44_4401_440106", server.device(HIFLYING_DEVICE).owner.proCityAreaCode);
    }

    @Test
    public void loadFailureToastsTheNetworkMessage() {
        // With the server stopped before the form opens, its load fails and the form shows the
        // network failure toast.
        server.stop();
        open(MyInfoActivity.class, info("deviceOwner", ESP_DEVICE));
        waitForToast("网络连接失败");
    }

    @Test
    public void saveChecksFieldsInOrderBeforePosting() {
        // Built through a controller so the test can later hand over the area choice with
        // newIntent, as the picker would.
        ActivityController<MyInfoActivity> controller =
                Robolectric.buildActivity(MyInfoActivity.class, info("deviceOwner", FIRST_USE_DEVICE)).setup();
        MyInfoActivity owner = controller.get();
        // The one logged request is the form's load, so any later update in the log comes from a
        // save.
        waitFor(() -> server.requests().size() == 1);
        // Each step gives the field to fill (0 and null for none), the text to type, and the toast
        // expected after pressing save, naming the first field still failing.
        Object[][] steps = {
                {0, null, owner.getString(R.string.full_name_hint)},
                {R.id.et_full_name, "赵六", owner.getString(R.string.phone_number_hint)},
                {R.id.et_phone_number, "1380013800", "请输入有效的手机号"},
                {R.id.et_phone_number, " 13800138001 ", "请选择省市区"},
        };
        // Each pass types its text, if any, and presses save; the latest toast must name the next
        // failing field, which shows the checks run in the listed order.
        for (Object[] step : steps) {
            if (step[1] != null) {
                type(owner, (Integer) step[0], (String) step[1]);
            }
            click(owner, R.id.bt_save);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // Delivers the area as the picker's result would, leaving only the detailed address
        // missing.
        controller.newIntent(new Intent(owner, MyInfoActivity.class)
                .putExtra("provinceCode", "31").putExtra("provinceName", "上海市")
                .putExtra("cityCode", "3101").putExtra("cityName", "市辖区")
                .putExtra("areaCode", "310104").putExtra("areaName", "徐汇区"));
        click(owner, R.id.bt_save);
        assertEquals(owner.getString(R.string.detailed_address_hint), ShadowToast.getTextOfLatestToast());
        // None of the saves refused so far reached the server.
        assertEquals(0, updates(server));
        assertFalse(owner.isFinishing());

        type(owner, R.id.et_detailed_address, "漕溪北路1号");
        click(owner, R.id.bt_save);
        waitFor(owner::isFinishing);
        assertEquals(FIRST_USE_DEVICE, PrefUtils.getString("ownDeviceId", null));
        AppServer.PersonalInfo saved = server.device(FIRST_USE_DEVICE).owner;
        // The spaces typed around the number were not saved.
        assertEquals("13800138001", saved.userPhone);
        assertEquals("31_3101_310104", saved.proCityAreaCode);
        assertEquals("上海市_市辖区_徐汇区", saved.proCityAreaName);
    }

    @Test
    public void areaPickedOverThreeLevelsReturnsToTheSameForm() {
        ActivityController<MyInfoActivity> controller =
                Robolectric.buildActivity(MyInfoActivity.class, info("deviceOwner", FIRST_USE_DEVICE)).setup();
        MyInfoActivity owner = controller.get();
        click(owner, R.id.bt_area);
        // Robolectric only records started intents, so each picker level is opened by hand from
        // the intent its parent started.
        SelectAreaActivity provinces = open(SelectAreaActivity.class, next(owner, SelectAreaActivity.class));
        assertEquals("选择省(自治区,直辖市)", provinces.getTitle().toString());
        // Three provinces come back; position 2 is the third one, whose code the returned intent
        // shows as 44.
        pick(provinces, 3, 2);
        SelectAreaActivity cities = open(SelectAreaActivity.class, next(provinces, SelectAreaActivity.class));
        assertEquals("请选择市", cities.getTitle().toString());
        // Of two cities, position 1 is the second.
        pick(cities, 2, 1);
        SelectAreaActivity districts = open(SelectAreaActivity.class, next(cities, SelectAreaActivity.class));
        assertEquals("请选择区,县", districts.getTitle().toString());
        // The third of three districts; this last level returns to MyInfoActivity instead of
        // opening another picker.
        pick(districts, 3, 2);
        Intent back = next(districts, MyInfoActivity.class);
        // Each level's code starts with its parent's: 44, then 4403, then 440305.
        assertEquals("44", back.getStringExtra("provinceCode"));
        assertEquals("4403", back.getStringExtra("cityCode"));
        assertEquals("440305", back.getStringExtra("areaCode"));

        // Hands the result to the form already open, so the choice must appear in that same
        // instance.
        controller.newIntent(back);
        assertEquals("广东省,深圳市,南山区", text(owner, R.id.bt_area));
        type(owner, R.id.et_full_name, "钱七");
        type(owner, R.id.et_phone_number, "13700137000");
        type(owner, R.id.et_detailed_address, "科技园1号");
        click(owner, R.id.bt_save);
        waitFor(owner::isFinishing);
        assertEquals("44_4403_440305", server.device(FIRST_USE_DEVICE).owner.proCityAreaCode);
        assertEquals("广东省_深圳市_南山区", server.device(FIRST_USE_DEVICE).owner.proCityAreaName);
    }

    @Test
    public void areaListFailureToastsAndShowsNoRows() {
        // Opens the picker at type 2 for province code 99, for which the test expects the list
        // request to fail.
        SelectAreaActivity cities = open(SelectAreaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectAreaActivity.class)
                        .putExtra("SELECT_AREA_TYPE", 2).putExtra("provinceCode", "99"));
        waitForToast("获取数据失败");
        // After the failure the adapter holds no rows.
        assertEquals(0, ((RecyclerView) cities.findViewById(R.id.rv_area)).getAdapter().getItemCount());
    }
}
