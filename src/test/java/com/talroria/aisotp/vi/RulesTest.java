/*
 * Robolectric tests for the checks and failure paths behind each job. They cover input validation
 * on the add screen, a token screen that closes on a bad or absent record, the code calculation,
 * and edit or delete on a record that is missing or cancelled. Screens are built straight from
 * hand-made intents rather than from the home screen. A JobsTest instance seeds and reads the
 * stored list.
 */
package com.talroria.aisotp.vi;

import static com.talroria.aisotp.vi.JobsTest.KEY;
import static com.talroria.aisotp.vi.JobsTest.click;
import static com.talroria.aisotp.vi.JobsTest.token;
import static com.talroria.aisotp.vi.JobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.talroria.aisotp.R;
import com.talroria.aisotp.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Used only for store and stored, which work through the application context.
     */
    final JobsTest jobs = new JobsTest();

    @Test
    public void addRefusesEachBadInputInOrder() {
        jobs.store(token("1", "alice", KEY));
        ActiveTokenActivity add = Robolectric.buildActivity(ActiveTokenActivity.class).setup().get();
        // Each row gives a name, a key and the expected toast, run in order on one screen. The
        // rows are an empty name, an empty key, a 7-character key, 136 letters A, a key with '=',
        // a key with the digit 1, and finally the stored key, which is rejected as already used.
        String[][] steps = {
                {"", "", "请填写用户名"},
                {"bob", "", "请填写令牌激活码"},
                {"bob", "ABCDEFG", "令牌激活码无效"},
                {"bob", new String(new char[136]).replace('\0', 'A'), "令牌激活码无效"},
                {"bob", "ABCDEFG=", "令牌激活码无效"},
                {"bob", "ABCDEFG1", "令牌激活码无效"},
                {"bob", KEY, "该令牌激活码已被使用"},
        };
        for (String[] step : steps) {
            type(add, R.id.activity_active_token_username, step[0]);
            type(add, R.id.activity_active_token_jhm, step[1]);
            click(add, R.id.activity_active_token_btn);
            // The key is the assertion message, so a failure names the row; the screen must stay
            // open after every refusal.
            assertEquals(step[1], step[2], ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
        }
        // Only the seeded record remains, so no refused row was saved.
        assertEquals(1, jobs.stored().size());
        click(add, R.id.activity_active_token_back);
        assertTrue(add.isFinishing());
    }

    @Test
    public void showClosesOnAKeyThatDoesNotDecodeOrNoToken() {
        // A key made only of the digit 1, which is outside the Base32 alphabet, and an intent with
        // no record both make the screen toast and close.
        Intent bad = new Intent().putExtra("userInfo", JSONObject.toJSONString(token("1", "alice", "11111111")));
        for (Intent intent : Arrays.asList(bad, new Intent())) {
            // Clearing toasts first means each round sees only the toast its own screen produced.
            ShadowToast.reset();
            TokenShowActivity show = Robolectric.buildActivity(TokenShowActivity.class, intent).setup().get();
            assertEquals("设置的令牌激活码错误", ShadowToast.getTextOfLatestToast());
            assertTrue(show.isFinishing());
        }
    }

    @Test
    public void calculateCodeGivesTheHotpValues() {
        // The screen is built but not created, so calculateCode runs without onCreate reading any
        // intent.
        TokenShowActivity show = Robolectric.buildActivity(TokenShowActivity.class).get();
        // A 20-byte ASCII key; counters 0 and 1 must give these six-digit values.
        byte[] key = "12345678901234567890".getBytes();
        assertEquals(755224, show.calculateCode(key, 0));
        assertEquals(287082, show.calculateCode(key, 1));
    }

    /**
     * Builds and runs an edit screen for the given record, passed under the lower-case userinfo
     * key that the home screen uses.
     */
    EditTokenActivity edit(UserInfo info) {
        Intent intent = new Intent().putExtra("userinfo", JSONObject.toJSONString(info));
        return Robolectric.buildActivity(EditTokenActivity.class, intent).setup().get();
    }

    @Test
    public void editKeepsTheListWhenNameIsEmptyOrRecordIsGone() {
        UserInfo alice = token("1", "alice", KEY);
        jobs.store(alice);
        EditTokenActivity edit = edit(alice);
        type(edit, R.id.edit_token_username, "");
        click(edit, R.id.edit_token_btn);
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Bob is not in storage, so both saving and confirmed deletion report failure.
        edit = edit(token("2", "bob", KEY));
        click(edit, R.id.edit_token_btn);
        assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.edit_token_del);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
        // Storage still holds only alice after both failures.
        assertEquals(Arrays.asList(alice), jobs.stored());
    }

    @Test
    public void deleteCancelLeavesEverything() {
        UserInfo alice = token("1", "alice", KEY);
        jobs.store(alice);
        EditTokenActivity edit = edit(alice);
        click(edit, R.id.edit_token_del);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling leaves the screen open, storage untouched and no toast shown.
        assertFalse(edit.isFinishing());
        assertEquals(Arrays.asList(alice), jobs.stored());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
