/*
 * Drives the one-key service screen under Robolectric against the stub server from AppTestCase.
 * The main test first submits an empty description to get the hint toast. It then types a
 * description, adds two photos through pickFromGallery and submits, and checks what the server
 * stored. Last it opens the history dialog and compares its first row with the server's first
 * question. The second test points the app at no server before submitting and expects the network
 * failure toast.
 */
package com.jallerex.bsyjhnsitd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallerex.bsyjhnsitd.ui.OneKeyServiceActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: a question with photos from the gallery, then its history. */
public class OneKeyServiceTest extends AppTestCase {

    /**
     * Walks one gallery pick end to end: the add tile, the dialog's photo button, the ACTION_PICK
     * started for result, and then a RESULT_OK carrying a content URI. The URI's stream is a
     * freshly encoded 8×8 PNG, registered before the result arrives so the screen reads real image
     * bytes from it.
     */
    private static void pickFromGallery(OneKeyServiceActivity screen, String name) {
        GridView grid = (GridView) screen.findViewById(R.id.gv_image);
        // The add tile is the grid's last cell, so its position is count − 1.
        int addTile = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, addTile, addTile);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/" + name);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void questionWithTwoPhotosIsSubmittedAndListed() {
        storeDevice(ESP_DEVICE);
        OneKeyServiceActivity screen = open(OneKeyServiceActivity.class);
        screen.submit(null);
        assertEquals(screen.getString(R.string.problem_desc_hint), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_problem_desc)).setText("出水有异味");
        pickFromGallery(screen, "1");
        pickFromGallery(screen, "2");
        // Two photos plus the add tile give 3 cells.
        assertEquals(3, ((GridView) screen.findViewById(R.id.gv_image)).getAdapter().getCount());
        screen.submit(null);
        waitForToast("提交成功");
        assertEquals("出水有异味", server.questions(ESP_DEVICE).get(0).questionDesc);
        assertEquals("2", server.questions(ESP_DEVICE).get(0).photoCount);

        screen.showHistory(null);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_questions) != null);
        Dialog history = ShadowDialog.getLatestDialog();
        ListView questions = (ListView) history.findViewById(R.id.lv_questions);
        assertEquals(server.questions(ESP_DEVICE).size(), questions.getAdapter().getCount());
        android.view.View row = questions.getAdapter().getView(0, null, questions);
        assertEquals("出水有异味", ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
        // Only the length of the time text is pinned, not its value.
        assertEquals(19, ((TextView) row.findViewById(R.id.tv_createTime)).getText().length());
    }

    @Test
    public void submitWithServerDownToastsNetworkFailure() throws Exception {
        storeDevice(ESP_DEVICE);
        OneKeyServiceActivity screen = open(OneKeyServiceActivity.class);
        ((EditText) screen.findViewById(R.id.et_problem_desc)).setText("漏水");
        pointAtNoServer();
        screen.submit(null);
        waitForToast("网络连接失败");
    }
}
