/*
 * Robolectric tests that drive the profile, WeChat binding, real-name certification, wallet and
 * income screens against the stub server. Each test logs a user in through inherited helpers and
 * taps through a screen. It then checks what the screen shows (texts, toasts, popups, the next
 * started activity) and the server's UserRecord for that user. The test holds the same UserRecord
 * objects the server routes read and write. It sets up cases by changing fields such as profit,
 * realName or openId directly, sometimes between two taps on a screen that is already open.
 */
package com.evmetia.advert.login;

import android.Manifest;
import android.content.ClipboardManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmetia.advert.AppTestCase;
import com.evmetia.advert.R;
import com.evmetia.advert.login.entity.AmountEntity;
import com.evmetia.advert.login.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.net.URL;

import javax.imageio.ImageIO;

import stubserver.Accounts.UserRecord;
import stubserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletProfileTest extends AppTestCase {

    /** The user as the My tab keeps it after user/info. */
    private UserRecord shownUser(String phone) {
        // The fields set below match what user/info gives a fresh record: an empty headImg, and
        // "1" for wxBindStatus and realNameStatus because openId and realName are still empty.
        UserRecord u = loggedIn(phone, "secret");
        User.getUser().setNickName(u.nickName);
        User.getUser().setUserID(u.userID);
        User.getUser().setInvateCode(u.invateCode);
        User.getUser().setHeadImg("");
        User.getUser().setWxBindStatus("1");
        User.getUser().setRealNameStatus("1");
        return u;
    }

    /**
     * Casts the view found by id to TextView, so an id that is missing or names another kind of
     * view fails the test here rather than in an assertion.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editProfileUploadsCroppedAvatarAndSavesNickname() throws Exception {
        UserRecord u = shownUser("13800000011");
        // The 80x40 PNG written to the public Pictures folder is what the gallery pick returns;
        // the size assertions below expect it back as 40x40, a square on the shorter side.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "a.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditPersonInfoActivity screen = Robolectric.setupActivity(EditPersonInfoActivity.class);
        // The phone 13800000011 shows masked as the first three digits, four stars, then the last
        // four.
        assertEquals("138****0011", text(screen.getWindow().getDecorView(), R.id.tv_sjh));

        click(screen.findViewById(R.id.head_img_layout));
        click(inPopup(R.id.from_gallery));
        // The head image counts as uploaded once the app's User holds a URL on the stub server;
        // that URL is then read back to check the crop.
        waitUntil(() -> User.getUser().getHeadImg().startsWith(server.baseUrl()));
        BufferedImage uploaded = ImageIO.read(new URL(User.getUser().getHeadImg()));
        assertEquals(40, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());

        pauseBetweenTaps();
        click(screen.findViewById(R.id.tv_yqm));
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(ClipboardManager.class);
        // Tapping the invite code field copies the server's invateCode, not a value typed in the
        // test.
        assertEquals(u.invateCode, clip.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("复制成功");

        ((EditText) screen.findViewById(R.id.et_nc)).setText("");
        pauseBetweenTaps();
        // An emptied nickname must stop the save with a toast; the screen stays open for the retry
        // below.
        click(screen.findViewById(R.id.title_right));
        waitForToast("昵称不能为空");
        ((EditText) screen.findViewById(R.id.et_nc)).setText("小明");
        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        waitUntil(screen::isFinishing);
        // Both the new nickname and the uploaded avatar URL must reach the server record once
        // saving finishes the screen.
        assertEquals("小明", u.nickName);
        assertEquals(User.getUser().getHeadImg(), u.headImg);
    }

    @Test
    public void wechatBindRefusesAnotherUsersWechatThenBindsAndUnbinds() {
        UserRecord u = shownUser("13800000012");
        UserRecord other = server.accounts.addUser("13800000013", "x");
        // The openId the app binds ends up equal to the ANDROID_ID set next (see the assertion on
        // u.openId). Giving the other user that same value makes the first bind clash with an
        // existing binding.
        other.openId = "13712345678";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "13712345678");
        EditPersonInfoActivity screen = Robolectric.setupActivity(EditPersonInfoActivity.class);

        click(screen.findViewById(R.id.ll_wxsq));
        click(inPopup(R.id.confim));
        waitForToast("该微信已绑定其他账号");
        // After the refusal the label must still read not authorised.
        assertEquals("未授权", text(screen.getWindow().getDecorView(), R.id.tv_wxsq));

        // Clearing the other user's openId frees the value, so the same tap sequence now binds it
        // to u.
        other.openId = "";
        click(screen.findViewById(R.id.ll_wxsq));
        click(inPopup(R.id.confim));
        waitUntil(() -> "已授权".equals(text(screen.getWindow().getDecorView(), R.id.tv_wxsq)));
        assertEquals("13712345678", u.openId);

        // A third tap on the bound row unbinds it and empties u.openId again.
        click(screen.findViewById(R.id.ll_wxsq));
        click(inPopup(R.id.confim));
        waitUntil(() -> "未授权".equals(text(screen.getWindow().getDecorView(), R.id.tv_wxsq)));
        assertEquals("", u.openId);
    }

    @Test
    public void certificationChecksIdNumberThenOpensWallet() {
        UserRecord u = loggedIn("13800000014", "secret");
        CertificationActivity screen = Robolectric.setupActivity(CertificationActivity.class);
        ((EditText) screen.findViewById(R.id.et_xm)).setText("张三");
        ((EditText) screen.findViewById(R.id.et_sfz)).setText("11010119900307123");
        click(screen.findViewById(R.id.title_right));
        waitForToast("身份证号格式不正确");

        ((EditText) screen.findViewById(R.id.et_sfz)).setText("11010119900307123x");
        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("实名认证成功", ((TextView) inPopup(R.id.tv_alert)).getText().toString());
        assertEquals("张三", u.realName);
        // Eighteen characters ending in a lowercase x pass, and the server stores the last
        // character as an uppercase X.
        assertEquals("11010119900307123X", u.cardNo);

        click(inPopup(R.id.confim));
        assertEquals(WalletActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The wallet screen of a user with 25 in profit, once its balance and its five amounts show. */
    private static WalletActivity walletWith25(UserRecord u) {
        // Profit is set before the screen is created so its first load shows 25. The wait also
        // needs all five amount cells, because the tests tap cells by index.
        u.profit = new BigDecimal("25");
        WalletActivity screen = Robolectric.setupActivity(WalletActivity.class);
        GridView grid = screen.findViewById(R.id.gv_tp);
        waitUntil(() -> "25".equals(text(screen.getWindow().getDecorView(), R.id.tv_my_ye)) && grid.getChildCount() == 5);
        return screen;
    }

    @Test
    public void walletWithdrawsWithinBalanceOnceVerified() {
        UserRecord u = loggedIn("13800000015", "secret");
        WalletActivity screen = walletWith25(u);
        GridView grid = screen.findViewById(R.id.gv_tp);

        click(screen.findViewById(R.id.btn_tx));
        // The checks come in this order: no amount chosen, then the balance, then real-name
        // status. Cell 3 fails on the balance even though the user is not yet verified.
        waitForToast("请选择提现金额");
        click(grid.getChildAt(3));
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_tx));
        waitForToast("余额不足");
        click(grid.getChildAt(1));
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_tx));
        // Cell 1 fits in 25, so this tap only fails because realName is still empty.
        waitForToast("请先完成实名认证");

        // Only the server record changes here, so the real-name check on the next tap must use the
        // server's current state rather than what the screen loaded.
        u.realName = "张三";
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_tx));
        // 25 minus cell 1 leaves 15, so cell 1 is worth 10. The wait also requires that the
        // selection on cell 1 has been cleared.
        waitUntil(() -> "15".equals(text(screen.getWindow().getDecorView(), R.id.tv_my_ye))
                && !((AmountEntity) grid.getAdapter().getItem(1)).isChecked());
        assertEquals("提现申请已提交，请等待到账", ((TextView) inPopup(R.id.tv_alert)).getText().toString());
        assertEquals(new BigDecimal("15"), u.profit);
        // 首次提现后 1 元置灰，点它不会选中
        click(inPopup(R.id.confim));
        click(grid.getChildAt(0));
        pauseBetweenTaps();
        click(screen.findViewById(R.id.btn_tx));
        waitForToast("请选择提现金额");

        pauseBetweenTaps();
        click(screen.findViewById(R.id.title_right));
        assertEquals(IncomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawalThatFailsOrIsNotUnderstoodShowsFailure() {
        WalletActivity screen = walletWith25(loggedIn("13800000018", "secret"));
        click(((GridView) screen.findViewById(R.id.gv_tp)).getChildAt(1));

        // After a tap made while the withdrawal route is cut off, toasts are cleared so the one
        // awaited below can only come from the second tap.
        tapWhileCutOff("user/profit/pick", screen.findViewById(R.id.btn_tx));
        ShadowToast.reset();
        // The route is replaced by one that answers Reply.ok(null), and the screen must still
        // report failure.
        server.route("user/profit/pick", c -> Reply.ok(null));
        click(screen.findViewById(R.id.btn_tx));
        waitForToast("操作失败");
    }

    @Test
    public void incomeRecordsLoadPageByPage() {
        UserRecord u = loggedIn("13800000016", "secret");
        // Eleven income records, then one withdrawal record, giving 12 records in all with the
        // withdrawal newest.
        for (int i = 0; i < 11; i++) {
            server.profile.record(u, "1", "0.5", "", "观看视频奖励");
        }
        server.profile.record(u, "2", "10", "2", "提现");
        IncomeActivity screen = Robolectric.setupActivity(IncomeActivity.class);
        ListView list = screen.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        // The counts fit one non-record row before the records and one after: 1 + 10 + 1 = 12 on
        // the first page. After the last two records load, 1 + 12 + 1 = 14.
        waitUntil(() -> rows.getCount() == 12);
        // Row 1 is the newest record, the withdrawal; its type "2" shows as "- 10" and its status
        // "2" as 支付成功.
        View first = rows.getView(1, null, list);
        assertEquals("- 10", text(first, R.id.tv_sum));
        assertEquals("支付成功", text(first, R.id.tv_sign));
        assertEquals("+ 0.5", text(rows.getView(2, null, list), R.id.tv_sum));

        // Clicking the last row loads the next page.
        click(rows.getView(rows.getCount() - 1, null, list));
        waitUntil(() -> rows.getCount() == 14);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void incomeWithoutRecordsShowsNoData() {
        loggedIn("13800000017", "secret");
        IncomeActivity screen = Robolectric.setupActivity(IncomeActivity.class);
        // With no records the empty view shows and the list is hidden, the reverse of the state
        // checked at the end of the paging test.
        waitUntil(() -> screen.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
    }
}
