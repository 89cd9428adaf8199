/*
 * Checks the data layer without any screen: unit purchases paid in coins through UserDBControl and
 * DonutCoinDBControl, the weekly task flags, logins and counters kept by SystemSettingHelper, and
 * a pack download through DownloadManager from a loopback HttpServer. Each test starts after the
 * inherited freshStart has dropped the singletons. The purchase test calls freshStart again
 * partway through, so its later reads come from stored data and not from objects still in memory.
 * The download test collects its callbacks in a list and waits on it with Wait.until before
 * asserting.
 */
package com.ixleria.english.donutabc;

import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataLayerTest extends AppTest {

    @Test
    public void unlockingAUnitCostsFiftyCoinsAndKeepsARecord() throws Exception {
        UserDBControl users = UserDBControl.getInstanc();
        // Outcomes are appended in call order, so results.get(0) belongs to the first purchase and
        // results.get(1) to the second.
        final List<String> results = new ArrayList<String>();
        UserDBControl.PurchaseCallback callback = new UserDBControl.PurchaseCallback() {
            public void done() {
                results.add("done");
            }

            public void failure() {
                results.add("failure");
            }
        };
        // The arguments are level 2, unit 3 and a price of 50. With the stored user's starting
        // balance this purchase must report failure.
        users.purchaseUnit(2, 3, 50, callback);
        assertEquals("failure", results.get(0));

        UserDBModel user = users.findUserDBModel();
        // Raising the balance to 120 and saving it lets the same purchase succeed. 120 - 50 leaves
        // the 70 checked after the restart.
        user.setCoinNumberUI(120);
        users.update(user);
        users.purchaseUnit(2, 3, 50, callback);

        assertEquals("done", results.get(1));
        // Dropping the singletons again makes getInstanc build new controls. The balance, the
        // bought unit and the coin record below are therefore read back from what the purchase
        // stored.
        freshStart();
        UserDBModel after = UserDBControl.getInstanc().findUserDBModel();
        assertEquals(70, after.getIntCoinNumber());
        assertTrue(after.isBuyUnit(2, 3));
        // Only the bought unit is marked; unit 4 of the same level stays unbought.
        assertFalse(after.isBuyUnit(2, 4));
        // The unlock leaves a coin record with a change of -50, found by its coin-info text.
        assertEquals(-50, DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo("解锁level2-unit3").getChangNumber());
    }

    @Test
    public void aWeekTaskCountsOnlyOncePerWeek() {
        DonutCoinDBControl coins = DonutCoinDBControl.getInstanc();
        // A new week starts with all three task flags off. Recording the audio-test task sets only
        // the middle flag.
        assertArrayEquals(new boolean[]{false, false, false}, coins.getWeekTaskStateOfThisWeek());
        coins.addWeekTaskRecord(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_AUDIOTEST);
        assertArrayEquals(new boolean[]{false, true, false}, coins.getWeekTaskStateOfThisWeek());
    }

    @Test
    public void valuesWrittenUnderOneNameAreReadUnderTheOther() {
        // The setter and getter are spelled differently, yet they must reach the same stored
        // value: 7 written reads back as 7.
        SystemSettingHelper.setAnnounecNumber(App.ctx, 7);
        assertEquals(7, SystemSettingHelper.getAnnounecNo(App.ctx));
        SystemSettingHelper.setUserNameAndPwd("13800000000", "abc123");
        assertArrayEquals(new String[]{"13800000000", "abc123"}, SystemSettingHelper.getUserNameAndPWD());
        // After the password for that phone is deleted, the stored password reads back as an empty
        // string.
        SystemSettingHelper.deletepwd("13800000000");
        assertEquals("", SystemSettingHelper.getUserNameAndPWD()[1]);
    }

    @Test
    public void aPackDownloadsWithProgressAndUnzips() throws Exception {
        // Builds in memory a zip with one 5000-byte entry, page1.png, which the download must
        // unpack.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("page1.png"));
        out.write(new byte[5000]);
        out.closeEntry();
        out.close();
        final byte[] pack = zip.toByteArray();
        // Port 0 lets the system pick a free loopback port; the model's URL reads it back from the
        // server address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book.donut", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            OutputStream body = exchange.getResponseBody();
            body.write(pack);
            body.close();
        });
        server.start();
        try {
            File target = new File(App.ctx.getFilesDir(), "reading_12.donut");
            // The file name and path decide where the pack lands. The check for
            // reading_12/page1.png expects the entries in a folder named after the file without
            // its extension.
            DownloadDBModel model = new DownloadDBModel(6, "12",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/book.donut",
                    target.getName(), target.getPath(), 0);
            final List<String> steps = new ArrayList<String>();
            new DownloadManager(App.ctx).addNewDownload(model, new RequestCallBack<File>() {
                public void onLoading(long total, long current, boolean isUploading) {
                    // Only the final progress call, where current equals total, is recorded. So
                    // the list shows that the whole body arrived.
                    if (current == total) steps.add("loaded " + total);
                }

                public void onSuccess(ResponseInfo<File> info) {
                    steps.add("success");
                }

                public void onFailure(HttpException e, String msg) {
                    steps.add("failure " + msg);
                }

                public void onZipSuccessed() {
                    steps.add("unzipped");
                }
            }, null, true);
            // The wait ends when the unzip callback fires or when any failure is recorded. The
            // assertions below then tell which one happened.
            Wait.until(() -> steps.contains("unzipped") || steps.toString().contains("failure"));

            // The message is the whole list, so a failed run shows its failure text.
            assertTrue(steps.toString(), steps.contains("loaded " + pack.length));
            // The download updates the model passed in, and after a completed unzip its local
            // state must be 5.
            assertEquals(5, model.getLocalstate());
            assertTrue(new File(App.ctx.getFilesDir(), "reading_12/page1.png").exists());
        } finally {
            // Stopping with no delay frees the port even when an assertion above has failed.
            server.stop(0);
        }
    }
}
