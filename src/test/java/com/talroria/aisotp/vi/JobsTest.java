/*
 * Robolectric tests that drive each user job from the launcher screen: listing, adding, showing,
 * renaming and deleting tokens, plus the feedback and privacy screens. Records are seeded and read
 * back through CommonUtil as fastjson text, the same storage the screens use. The started and next
 * helpers check the intent a screen sent and then build the target screen from that very intent,
 * so extras arrive as they do in the app. Toasts, finishing state and the stored list are the
 * observed results, and RulesTest reuses several helpers.
 */
package com.talroria.aisotp.vi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talroria.aisotp.R;
import com.talroria.aisotp.bean.UserInfo;
import com.utils.CommonUtil;

import org.apache.commons.codec.binary.Base32;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** One test for each job of the app, reached the way a user reaches it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Base32 string used as a valid activation key throughout; the show test decodes it with
     * commons-codec Base32 to compute the expected codes.
     */
    static final String KEY = "JBSWY3DPEHPK3PXP";
    /**
     * Robolectric gives each test a fresh application, so storage starts empty in every test.
     */
    final Context app = RuntimeEnvironment.getApplication();

    static UserInfo token(String id, String name, String key) {
        UserInfo info = new UserInfo();
        info.setUserId(id);
        info.setUserName(name);
        info.setCdKey(key);
        return info;
    }

    /**
     * Overwrites the whole stored list with these records, in the given order, as one JSON array.
     */
    void store(UserInfo... infos) {
        CommonUtil.setUserInfoList(app, JSONObject.toJSONString(Arrays.asList(infos)));
    }

    /**
     * Reads the list back through the same JSON path the screens use; order is kept, so list
     * comparisons also check order.
     */
    List<UserInfo> stored() {
        return JSONObject.parseArray(CommonUtil.getUserInfoList(app), UserInfo.class);
    }

    @SuppressWarnings("unchecked")
    ActivityController<MainActivity> launch() throws Exception {
        // Resolves the launcher activity from the manifest instead of naming it, so tests start
        // where a user does; the unchecked cast assumes that screen is MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> start = Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume, so onResume has already filled the list.
        return Robolectric.buildActivity((Class<MainActivity>) start, intent).setup();
    }

    /** The intent that {@code from} sent last, after checking that it opens {@code cls}. */
    static Intent started(Activity from, Class<?> cls) {
        // Takes the intent off Robolectric's queue of started activities, so consecutive calls see
        // successive intents.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that {@code from} asked for, with its intent, after checking it is {@code cls}. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's click listener synchronously.
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    EditTokenActivity editFirst() throws Exception {
        // Launching anew loads the seeded list. The long-press listener is called directly with a
        // null row view, which the app's handler never reads.
        ListView list = launch().get().findViewById(R.id.main_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The list's context is the MainActivity that issued the edit intent.
        return next((Activity) list.getContext(), EditTokenActivity.class);
    }

    @Test
    public void startListsTokensAndOpensEachScreen() throws Exception {
        UserInfo a = token("1", "alice", KEY);
        store(a, token("2", "bob", "GEZDGNBVGY3TQOJQ"));
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.main_list);
        // The adapter holds plain name strings, so the item at a position is the name itself.
        assertEquals(2, list.getCount());
        assertEquals("alice", list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        Intent show = started(main, TokenShowActivity.class);
        // The extra makes a round trip through JSON, and UserInfo.equals compares all three
        // fields.
        assertEquals(a, JSONObject.parseObject(show.getStringExtra("userInfo"), UserInfo.class));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Intent edit = started(main, EditTokenActivity.class);
        assertEquals("bob", JSONObject.parseObject(edit.getStringExtra("userinfo"), UserInfo.class).getUserName());

        // Each target screen is built from its intent to confirm that it starts without extras.
        click(main, R.id.main_add);
        next(main, ActiveTokenActivity.class);
        click(main, R.id.main_feedback);
        next(main, FeedbackActivity.class);
        click(main, R.id.main_privacy);
        next(main, PrivacyActivity.class);

        // Rewriting storage alone leaves the visible list as it was; pause and resume runs
        // onResume, which reloads it, so the count drops from 2 to 1.
        store(a);
        controller.pause().resume();
        assertEquals(1, list.getCount());
    }

    @Test
    public void addTokenStoresItAndCloses() throws Exception {
        MainActivity main = launch().get();
        click(main, R.id.main_add);
        ActiveTokenActivity add = next(main, ActiveTokenActivity.class);
        type(add, R.id.activity_active_token_username, "alice");
        type(add, R.id.activity_active_token_jhm, KEY);
        click(add, R.id.activity_active_token_btn);

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        UserInfo saved = stored().get(0);
        assertEquals("alice", saved.getUserName());
        assertEquals(KEY, saved.getCdKey());
        // The add screen generates the id, and only its shape, exactly 13 digits, is checked.
        assertTrue(saved.getUserId().matches("\\d{13}"));
    }

    static long counter() {
        // The current time's year-to-second digits, read as one long number, serve as the counter
        // for the expected code.
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    }

    /** The code as shown: its first six digits, 4- and 5-digit codes filled up with zeros. */
    static String shown(int code) {
        // Example: 12345 has five digits, becomes 1234500, then 123450; 1234 becomes 123400. Any
        // other length, such as 123456 or 987, is returned unchanged.
        String num = String.valueOf(code);
        return num.length() == 4 || num.length() == 5 ? (num + "00").substring(0, 6) : num;
    }

    @Test
    public void showTokenShowsTheCodeAndRenewsItEvery30Seconds() throws Exception {
        store(token("1", "alice", KEY));
        ListView list = launch().get().findViewById(R.id.main_list);
        list.performItemClick(null, 0, 0);
        // Counters taken just before and just after the screen is built bracket the moment it
        // computed its code; if the second ticks over between them, one of the two still matches.
        long before = counter();
        TokenShowActivity show = next((Activity) list.getContext(), TokenShowActivity.class);
        long after = counter();

        assertEquals("令牌名称：alice", text(show, R.id.activity_token_show_tv));
        TextView code = show.findViewById(R.id.changeTextViewSpace);
        byte[] key = new Base32().decode(KEY);
        String text = code.getText().toString();
        assertTrue(text, text.equals(shown(show.calculateCode(key, before)))
                || text.equals(shown(show.calculateCode(key, after))));
        // Letter spacing equal to 10 divided by the text size means the screen set a 10 px gap.
        assertEquals(10f / code.getTextSize(), code.getLetterSpacing(), 1e-6);

        // Runs twice: the text is cleared, and 29 s of main-looper time pass with no rewrite. One
        // more second then brings a new all-digit code, which shows renewal at the 30 s and 60 s
        // marks.
        for (int round = 0; round < 2; round++) {
            code.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertEquals("", code.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(code.getText().toString().matches("\\d+"));
        }
        click(show, R.id.activity_token_show_back);
        assertTrue(show.isFinishing());
    }

    @Test
    public void renameReplacesTheRecordAtTheEnd() throws Exception {
        store(token("1", "alice", KEY), token("2", "bob", "GEZDGNBVGY3TQOJQ"));
        EditTokenActivity edit = editFirst();
        assertEquals("alice", text(edit, R.id.edit_token_username));
        assertEquals(KEY, text(edit, R.id.edit_token_jhm));
        // The key field cannot take focus by touch, so only the name can be edited.
        assertFalse(edit.findViewById(R.id.edit_token_jhm).isFocusableInTouchMode());

        type(edit, R.id.edit_token_username, "carol");
        click(edit, R.id.edit_token_btn);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The renamed record is taken out of its place and appended. Bob moves to the front, and
        // carol, still id 1 with the same key, comes last.
        assertEquals(Arrays.asList(token("2", "bob", "GEZDGNBVGY3TQOJQ"), token("1", "carol", KEY)), stored());
    }

    @Test
    public void deleteAsksThenRemovesTheRecord() throws Exception {
        store(token("1", "alice", KEY), token("2", "bob", "GEZDGNBVGY3TQOJQ"));
        EditTokenActivity edit = editFirst();
        click(edit, R.id.edit_token_del);
        // The confirmation is an appcompat AlertDialog whose title names the record being deleted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("是否删除(alice)?", title.getText().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button posted before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList(token("2", "bob", "GEZDGNBVGY3TQOJQ")), stored());
    }

    @Test
    public void feedbackCountsWhatIsLeftAndSubmits() throws Exception {
        MainActivity main = launch().get();
        click(main, R.id.main_feedback);
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        type(feedback, R.id.feed_back_content, "好用abc");
        // Five characters typed leave 195, so the limit is 200 and each Chinese character counts
        // as one.
        assertEquals("剩余字数：195", text(feedback, R.id.feed_back_count));
        click(feedback, R.id.feed_back_submit);
        assertEquals(app.getString(R.string.app_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        // A second screen opened from the same home screen checks that the cancel button also
        // finishes it.
        click(main, R.id.main_feedback);
        feedback = next(main, FeedbackActivity.class);
        click(feedback, R.id.feed_back_cel);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void privacyShowsStyledScrollableText() throws Exception {
        MainActivity main = launch().get();
        click(main, R.id.main_privacy);
        PrivacyActivity privacy = next(main, PrivacyActivity.class);
        TextView tv = privacy.findViewById(R.id.privacy_tv);
        assertTrue(tv.getMovementMethod() instanceof ScrollingMovementMethod);
        CharSequence shownText = tv.getText();
        // Checks that style spans exist and that no '<' character is left in the shown text.
        assertTrue(((Spanned) shownText).getSpans(0, shownText.length(), Object.class).length > 0);
        assertFalse(shownText.toString().contains("<"));
        click(privacy, R.id.privacy_cel);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void commonUtilKeepsValuesAndDeletesById() {
        // With nothing stored, updating and deleting both report false.
        assertFalse(CommonUtil.updateConfigForList(app, token("1", "a", KEY), token("1", "b", KEY)));
        assertFalse(CommonUtil.delUserForList(app, "1", null));

        CommonUtil.setUserInfo(app, "user");
        CommonUtil.setPrivacy(app, "agreed");
        assertEquals("user", CommonUtil.getUserInfo(app));
        assertEquals("agreed", CommonUtil.getPrivacy(app));
        // The two plain values are the only entries in the aisectoken preferences file at this
        // point, so the failed calls above wrote nothing there.
        assertEquals(2, app.getSharedPreferences("aisectoken", Context.MODE_PRIVATE).getAll().size());

        store(token("1", "alice", KEY), token("2", "bob", KEY));
        // Deleting by id 2 removes bob, even though both records share the same key.
        assertTrue(CommonUtil.delUserForList(app, "2", null));
        assertEquals(Arrays.asList(token("1", "alice", KEY)), stored());
        // The camera check reports that the camera is usable under Robolectric.
        assertTrue(CommonUtil.isCameraCanUse());
    }
}
