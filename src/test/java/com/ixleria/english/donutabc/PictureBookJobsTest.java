/*
 * Drives the app's picture-book screens under Robolectric. Each test stores book records whose
 * cover, page-pack and audio-pack URLs point at a loopback HTTP server started before every test,
 * then opens home, taps a tile and follows each started screen by building it from the intent the
 * previous screen launched. The server answers from pack(), which builds zips on the fly from the
 * request path, so a book's order number decides both the folder inside the zip and which files a
 * request gets. The fields missing and audioFailures, set at the start of a test, make the server
 * drop one file from every zip or fail audio requests a given number of times. Waiting mixes
 * idle() on the main looper with until(), which also lets wall-clock time pass for the screens'
 * real timers.
 */
package com.ixleria.english.donutabc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;
import com.ixleria.english.donutabc.my.MyActivity;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.reading.AllStoryBookActivity;
import com.ixleria.english.donutabc.reading.MakeStoryBookActivity;
import com.ixleria.english.donutabc.reading.ReadForMeActivity;
import com.ixleria.english.donutabc.reading.ReadingZipDownDialog;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.dialog.CourseGetCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.PictureBookExchangeDialog;
import com.ixleria.english.donutabc.ui.dialog.ShareConfirmDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.util.PathUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.ixleria.english.donutabc.Wait.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture books, from home's book tiles; packs and covers come from a loopback server. */
public class PictureBookJobsTest extends AppTest {
    /**
     * Created fresh in startServer on a free loopback port and stopped in stopServer; book() reads
     * its port to build every file URL, so records are only reachable between the two.
     */
    private HttpServer server;
    /**
     * An 8x8 PNG encoded once per test; it is served as the cover and as both page images, and the
     * download test compares the saved cover's length with it.
     */
    private byte[] png;
    /**
     * How many more audio-pack requests answer 500 before a pack is served; pack() decrements it
     * on each audio request, so a value of 1 fails only the first try.
     */
    private int audioFailures;
    /**
     * File name that zip() leaves out of every pack it builds; a test sets it before the download
     * to drop one page image or the story text.
     */
    private String missing = "";

    @Test
    public void aBookTileOnHomeOpensThatBook() throws Exception {
        // Slot 1 is tile r1 and slot 5 the featured layout; neither book is locked or priced.
        book(1, 1, 0, 0, "Ben");
        book(2, 5, 0, 0, "Anna");
        HomeActivity40L home = home();
        assertEquals("Anna", text(tap(home, R.id.home40_current_sotry_limit_layout), R.id.storybook_title));
        // Lets work started by the first opened book run out before home is tapped again.
        idle(1000);
        assertEquals("Ben", text(tap(home, R.id.home40l_current_story_r1), R.id.storybook_title));
        home.findViewById(R.id.home40l_current_story_all_btn).performClick();
        idle(500);
        // The all-books button starts AllStoryBookActivity, which next() builds from that intent.
        AllStoryBookActivity all = next(home, AllStoryBookActivity.class);
        idle(500);
        GridView grid = (GridView) all.findViewById(R.id.all_story_book_grid);
        assertEquals(1, grid.getAdapter().getCount()); // the featured book is not among them
        // Builds the adapter's only cell directly and clicks its cover, without laying out the
        // grid.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.all_story_book_item_cover).performClick();
        idle(500);
        StoryBookActivity story = next(all, StoryBookActivity.class);
        assertEquals("Ben", text(story, R.id.storybook_title));
    }

    @Test
    public void aLockedBookIsBoughtWithCoins() throws Exception {
        // Slot 1, lock 1 and price 30: a book bought with coins.
        book(3, 1, 1, 30, "Coins");
        HomeActivity40L home = home();
        // Signed up with 100 coins saved on the server; the purchase must leave 100 - 30 = 70 both
        // there and in the local user row.
        AVUser user = signUp("mum", 100);
        StoryBookActivity story = tap(home, R.id.home40l_current_story_r1);
        story.findViewById(R.id.storybook_book).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof PictureBookExchangeDialog);
        dialog(R.id.dialog_picture_book_exchange_btn).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ReadingZipDownDialog);
        // Refetches so the coin count and the bought order are read back from the server, not from
        // the local object.
        user.fetch();
        assertEquals(70, user.getInt("coinnumber"));
        assertEquals("3", user.getString("hasBuyBookOrder"));
        assertEquals(70, me().getIntCoinNumber());
    }

    @Test
    public void aShareLockedBookIsUnlockedBySharing() throws Exception {
        // Lock 2 marks a book unlocked by sharing; slot 2 puts it on tile r2.
        book(4, 2, 2, 0, "Share");
        StoryBookActivity story = tap(home(), R.id.home40l_current_story_r2);
        story.findViewById(R.id.storybook_book).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ShareConfirmDialog);
        // No one is signed in here, so afterwards only the local user row is checked for the share
        // order.
        dialog(R.id.dialog_version_info_gotit_btn).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ReadingZipDownDialog);
        assertEquals("4", me().getHasShareBookOrderUI());
        idle(2500); // the share centre takes a new share after 2 s
    }

    @Test
    public void aBookPackDownloadsFromItsFileUrls() throws Exception {
        // Order 5 in slot 4, so the server is asked for /img_5.zip and /audio_5.zip and the files
        // land under read_5.
        StoryBookActivity story = downloaded(5, 4);
        // the dialog closes on the download; the unpacking goes on behind it
        until(() -> new File(PathUtils.getStoryResPath() + "reading_audio_5/updateRes/read_5/p1.mp3").isFile());
        // downloaded() already waited for listen to be enabled, so this holds once the sound file
        // is seen.
        assertTrue(story.findViewById(R.id.storybook_listen).isEnabled());
        // The downloaded book is the only record in the local picture-book table, so it is at
        // index 0.
        MyPictureBookDBModel kept = MyPicturePookDBControl.getInstanc().getAllPictureBook().get(0);
        assertEquals("Pack", kept.getName());
        until(() -> new File(kept.getImage()).length() == png.length); // the cover for the shelf
    }

    @Test
    public void aDownloadedBookIsReadForMeWithPageTurns() throws Exception {
        StoryBookActivity story = downloaded(6, 4);
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from here on, so the last one belongs
        // to the latest page.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // The cache path the test expects page 2's sound to be played from; Robolectric plays only
        // sources it has media info for.
        DataSource page2 = DataSource.toDataSource(new File(story.getCacheDir(),
                "cocos2dx-effects/reading_audio_6.donut_updateRes_read_6_p2.mp3").getPath());
        // Page 2's sound gets a 900 ms duration and no preparation delay, so it can play at once.
        ShadowMediaPlayer.addMediaInfo(page2, new MediaInfo(900, 0));
        story.findViewById(R.id.storybook_listen).performClick();
        ReadForMeActivity read = next(story, ReadForMeActivity.class);
        View book = read.findViewById(R.id.read_forme_book_ly);
        // Width of the book view before the fullscreen toggle, the base for the scaled size.
        int fullWidth = book.getLayoutParams().width;
        read.findViewById(R.id.read_forme_fullscreen).performClick();
        idle(700);
        assertEquals(View.VISIBLE, read.findViewById(R.id.read_forme_head_lay).getVisibility());
        // After the toggle the book is 0.7 of its former width within 2 px; a 1000 px book must
        // end between 698 and 702.
        assertEquals(0.7 * fullWidth, book.getLayoutParams().width, 2);
        // The pack has two content pages, so the counter reads 1/2 on the first.
        assertEquals("1/2", text(read, R.id.read_forme_pagenum_tv));
        assertEquals("One", text(read, R.id.read_forme_english_text));
        read.findViewById(R.id.read_forme_page_next).performClick();
        until(() -> text(read, R.id.read_forme_pagenum_tv).equals("2/2"));
        assertEquals("Two", text(read, R.id.read_forme_english_text));
        ShadowMediaPlayer sound = sounds.get(sounds.size() - 1);
        // The newest player must be playing page 2's file, showing the turn started that page's
        // sound.
        assertTrue(sound.getDataSource().equals(page2) && sound.isReallyPlaying());
        read.findViewById(R.id.read_forme_page_next).performClick();
        // The third entry of the story text is the end page, whose chinese field is shown on
        // read_book_press.
        until(() -> read.findViewById(R.id.read_book_press).getVisibility() == View.VISIBLE);
        assertEquals("The end", text(read, R.id.read_book_press));
        // Reading to the end counts once towards achievement 15.
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(15).getIsAchievementCompletedNum());
    }

    @Test
    public void aStoryIsRecordedPageByPageUploadedAndShared() throws Exception {
        StoryBookActivity story = downloaded(7, 4);
        signUp("dad", 0);
        // A child named Lily is added to the new account before the make screen opens.
        AVChild child = new AVChild();
        child.put("nickname", "Lily");
        UserService.addChild(child, null);
        // Granted on the application, so the make screen opened next may record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MakeStoryBookActivity make = make(story);
        View record = make.findViewById(R.id.make_book_sound_recording_btn);
        View play = make.findViewById(R.id.make_book_sound_play_btn);
        // The first start and stop of recording leave no file behind.
        record.performClick();
        record.performClick(); // Robolectric's recorder wrote nothing: the page counts as not recorded
        assertEquals(View.INVISIBLE, play.getVisibility());
        // A second recording of page 1; the test writes the 100-byte file before stopping, so the
        // page counts as recorded.
        record.performClick();
        Files.write(new File(PathUtils.getStoryTempPath() + "read_7_p1.m4a").toPath(), new byte[100]); // the microphone's part
        record.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        // Goes to the end page, where save is shown.
        toEndPage(make);
        make.findViewById(R.id.make_book_save_btn).performClick();
        until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The only reading on the server is the one just uploaded.
        AVPictureBookReading reading = AVQuery.getQuery(AVPictureBookReading.class).getFirst();
        // Page 1 recorded and page 2 not gives 1,0, and the single recording is the one entry in
        // audios.
        assertEquals("1,0", reading.getString("recordNum"));
        assertEquals(1, ((List<?>) reading.get("audios")).size());
        // The upload counts once towards achievement 8.
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(8).getIsAchievementCompletedNum());
        idle(2500);
    }

    @Test
    public void theShelfListsDownloadedBooksAndOpensThem() throws Exception {
        // Order 8 downloaded from slot 4, which puts it in the local table the shelf shows.
        downloaded(8, 4);
        MyActivity my = shelf();
        GridView grid = (GridView) my.findViewById(R.id.my_picture_book_gird_view);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Pack", ((TextView) cell.findViewById(R.id.my_pic_book_item_name)).getText().toString());
        // The cell's book view opens the story screen for that record.
        cell.findViewById(R.id.storybook_book).performClick();
        idle(500);
        StoryBookActivity story = next(my, StoryBookActivity.class);
        assertEquals("Pack", text(story, R.id.storybook_title));
        story.findViewById(R.id.storybook_listen).performClick();
        // Only the started intent is checked; the read screen itself is not built.
        assertEquals(ReadForMeActivity.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slotsShowTheirLocksAndOfflineTapsOpenNothing() throws Exception {
        // Book 11 is coin-locked on r1 and book 12 share-locked on r2.
        book(11, 1, 1, 30, "Bought");
        book(12, 2, 2, 0, "To share");
        UserDBModel user = me();
        // Marks order 11 as bought in the local row, so home must hide r1's lock but keep r2's.
        user.setHasBuyBookOrderUI("11");
        UserDBControl.getInstanc().update(user);
        HomeActivity40L home = home();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home40l_current_story_lock_r1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home40l_current_story_lock_r2).getVisibility());
        ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network, so the tap on r2 must only show the offline dialog.
        shadowOf(net).setActiveNetworkInfo(null);
        home.findViewById(R.id.home40l_current_story_r2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anAnonymousBuyStaysLocalAndAShortfallOffersTheCoinCentre() throws Exception {
        // Two coin books at 30 each; no one signs up, so the purchase can only change the local
        // row.
        book(9, 1, 1, 30, "Anon");
        book(10, 2, 1, 30, "Dear");
        UserDBModel user = me();
        // 40 local coins: the first buy leaves 40 - 30 = 10, which is 30 - 10 = 20 short of the
        // second book.
        user.setCoinNumberUI(40);
        UserDBControl.getInstanc().update(user);
        HomeActivity40L home = home();
        StoryBookActivity story = tap(home, R.id.home40l_current_story_r1);
        story.findViewById(R.id.storybook_book).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof PictureBookExchangeDialog);
        dialog(R.id.dialog_picture_book_exchange_btn).performClick();
        idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReadingZipDownDialog);
        assertEquals(10, me().getIntCoinNumber());
        assertEquals("9", me().getHasBuyBookOrderUI());

        idle(1000);
        story = tap(home, R.id.home40l_current_story_r2);
        story.findViewById(R.id.storybook_book).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CourseGetCoinDialog);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_course_get_coin_tip).contains("还差20纳币"));
        // The purchase button starts TaskActivity and spends nothing, so coins stay at 10.
        dialog(R.id.dialog_course_get_coin_purchase_btn).performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10, me().getIntCoinNumber());
    }

    @Test
    public void aSignedInShareIsKeptOnTheAccountEvenWithoutACover() throws Exception {
        // A share-locked book whose cover URL is then changed so the server answers it with 500.
        AVPictureBookList book = book(17, 2, 2, 0, "No cover");
        // Replacing cover with missing turns the path into /missing.png, which pack() does not
        // serve.
        book.put("image", new AVFile("missing.png", book.getAVFile("image").getUrl().replace("cover", "missing"), null));
        book.save();
        HomeActivity40L home = home();
        AVUser user = signUp("gran", 0);
        UserService.addChild(new AVChild(), null);
        StoryBookActivity story = tap(home, R.id.home40l_current_story_r2);
        story.findViewById(R.id.storybook_book).performClick();
        dialog(R.id.dialog_version_info_gotit_btn).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ReadingZipDownDialog);
        // The share order is read back both from the server account and from the local row.
        user.fetch();
        assertEquals("17", user.getString("hasShareBookOrder"));
        assertEquals("17", me().getHasShareBookOrderUI());
        idle(2500);
    }

    @Test
    public void aFailedPackDownloadIsRetried() throws Exception {
        // The first audio-pack request fails, so the first download stops and offers the
        // redownload button.
        audioFailures = 1;
        book(14, 4, 0, 0, "Retry");
        StoryBookActivity story = tap(home(), R.id.home40l_current_story_r4);
        story.findViewById(R.id.storybook_book).performClick();
        ReadingZipDownDialog dialog = (ReadingZipDownDialog) ShadowDialog.getLatestDialog();
        until(() -> dialog.findViewById(R.id.redownload_layout).getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());
        // The retry finds audioFailures at zero and gets both packs, so the dialog closes.
        dialog.findViewById(R.id.downbase_redownload).performClick();
        until(() -> !dialog.isShowing());
        assertTrue(story.findViewById(R.id.storybook_listen).isEnabled());
    }

    @Test
    public void aBookWithoutAPackOnTheServerStaysUndownloaded() throws Exception {
        AVPictureBookList book = book(16, 4, 0, 0, "No pack");
        // Saved again without an imgZip file, so the book has no pack URL to fetch.
        book.put("imgZip", null);
        book.save();
        StoryBookActivity story = tap(home(), R.id.home40l_current_story_r4);
        story.findViewById(R.id.storybook_book).performClick();
        idle(500);
        // Half a second after the tap, listen is still disabled.
        assertFalse(story.findViewById(R.id.storybook_listen).isEnabled());
    }

    @Test
    public void aPageImageMissingFromThePackKeepsItsPlaceInBothBooks() throws Exception {
        // Every pack built in this test lacks page1.png.
        missing = "page1.png";
        StoryBookActivity story = downloaded(17, 4);
        // The make screen must still reach its end page with the first image gone.
        toEndPage(make(story));
        story.findViewById(R.id.storybook_listen).performClick();
        ReadForMeActivity read = next(story, ReadForMeActivity.class);
        read.findViewById(R.id.read_forme_fullscreen).performClick();
        idle(700);
        read.findViewById(R.id.read_forme_page_next).performClick();
        // Page 2's text shows after one turn, so the missing image did not shift the pages.
        until(() -> text(read, R.id.read_forme_english_text).equals("Two"));
    }

    @Test
    public void aPackWithoutItsStoryTextClosesTheMakeScreenWithANotice() throws Exception {
        // The pack lacks its story text file, book_num1_info.json.
        missing = "book_num1_info.json";
        MakeStoryBookActivity make = make(downloaded(18, 4));
        // The make screen ends itself on opening and leaves a toast.
        assertTrue(make.isFinishing());
        assertEquals("加载绘本失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingAStoryNeedsARecordingAndASignedInUser() throws Exception {
        StoryBookActivity story = downloaded(15, 4);
        MakeStoryBookActivity make = make(story);
        // No recording permission has been granted yet, so opening the make screen toasts about
        // it.
        assertEquals("没有录音权限", ShadowToast.getTextOfLatestToast());
        toEndPage(make);
        // Saving with no recording gives only a toast.
        make.findViewById(R.id.make_book_save_btn).performClick();
        idle(300);
        assertEquals("没有录音", ShadowToast.getTextOfLatestToast());
        make.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(make.isFinishing()); // volume keys are the system's

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission now granted, a second make screen is opened from the same story.
        MakeStoryBookActivity again = make(story);
        View record = again.findViewById(R.id.make_book_sound_recording_btn);
        record.performClick();
        // The test writes page 1's recording file itself while recording runs.
        Files.write(new File(PathUtils.getStoryTempPath() + "read_15_p1.m4a").toPath(), new byte[100]);
        record.performClick();
        again.findViewById(R.id.make_story_back_btn).performClick();
        idle(300);
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("故事还没录完，您确认要离开吗？", shadowOf(leave).getMessage().toString());
        // The positive button is clicked, and the same make screen is then driven to its end page.
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toEndPage(again);
        again.findViewById(R.id.make_book_save_btn).performClick();
        idle(300);
        assertEquals("分享故事书需要登录 请登录后继续", ShadowToast.getTextOfLatestToast());
        // Without a user the save is refused: a login toast, the login dialog and no reading on
        // the server.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnLoginDialog);
        assertEquals(0, AVQuery.getQuery(AVPictureBookReading.class).count());

        signUp("dad", 0);
        // A truncated JSON file is written at this path before the signed-in save, which must then
        // end with the failure toast and the latest dialog closed.
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "avoscloud/PictureBookReading.json"), "{");
        again.findViewById(R.id.make_book_save_btn).performClick();
        until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void limitedFreeBooksStayOffTheShelf() throws Exception {
        // Order 16 downloaded from the featured slot 5.
        downloaded(16, 5);
        MyActivity my = shelf();
        // The shelf grid is empty and its empty-state view is shown.
        assertEquals(0, ((GridView) my.findViewById(R.id.my_picture_book_gird_view)).getAdapter().getCount());
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_picture_book_notag).getVisibility());
    }

    /**
     * Clicks next twice and waits each time for the counter to start with 2/ and then 3/; the
     * served packs hold two pages and an end page, so page 3 is the end, where save must be
     * visible.
     */
    private static void toEndPage(MakeStoryBookActivity make) throws Exception {
        for (int page = 2; page <= 3; page++) {
            make.findViewById(R.id.make_book_page_next).performClick();
            String shown = page + "/";
            until(() -> text(make, R.id.make_story_pagenum_tv).startsWith(shown));
        }
        assertEquals(View.VISIBLE, make.findViewById(R.id.make_book_save_btn).getVisibility());
    }

    private static MakeStoryBookActivity make(StoryBookActivity story) {
        // Clicks make on the story screen and builds the MakeStoryBookActivity it started.
        story.findViewById(R.id.storybook_make).performClick();
        return next(story, MakeStoryBookActivity.class);
    }

    private static MyActivity shelf() {
        // Opens a fresh home and goes through the me icon to MyActivity.
        HomeActivity40L home = home();
        home.findViewById(R.id.home40_me_icon).performClick();
        idle(500);
        return next(home, MyActivity.class);
    }

    /** The book in a slot (1-4, 5 = featured), opened from home and its pack downloaded. */
    private StoryBookActivity downloaded(int order, int slot) throws Exception {
        book(order, slot, 0, 0, "Pack");
        // Any slot but 5 taps tile r4, so callers pass only 4 or 5, matching the slot book()
        // stored.
        StoryBookActivity story = tap(home(), slot == 5 ? R.id.home40_current_sotry_limit_layout : R.id.home40l_current_story_r4);
        story.findViewById(R.id.storybook_book).performClick();
        // Done once listen is enabled and the latest dialog, the download dialog, is no longer
        // showing.
        until(() -> story.findViewById(R.id.storybook_listen).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        return story;
    }

    private static HomeActivity40L home() {
        // setup() runs create, start, resume and visible; idle(2000) then drains home's startup
        // work.
        HomeActivity40L home = Robolectric.buildActivity(HomeActivity40L.class).setup().get();
        idle(2000);
        return home;
    }

    private static StoryBookActivity tap(HomeActivity40L home, int tile) {
        // Waits 1 s for the start, builds the started StoryBookActivity and gives it 2 s to load
        // its book.
        home.findViewById(tile).performClick();
        idle(1000);
        StoryBookActivity story = next(home, StoryBookActivity.class);
        idle(2000);
        return story;
    }

    /** Signed up after home has opened, so home's daily reward (an outside HTTP call) does not run. */
    private static AVUser signUp(String name, int coins) throws Exception {
        // Every test account uses the same password; the coin count is put and saved on the server
        // record.
        AVUser user = UserService.singUp(name, "aA111111");
        user.put("coinnumber", coins);
        user.save();
        return user;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Builds and sets up the screen from the intent that the given screen last started.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static View dialog(int id) {
        // Looks up a view in the latest dialog Robolectric recorded, whether or not it is still
        // showing.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static UserDBModel me() {
        // The local user row, which holds the app's UI-side coins and orders.
        return UserDBControl.getInstanc().findUserDBModel();
    }

    private static String text(Object screen, int id) {
        // Takes an Activity or a Dialog, since text is read from both; anything else fails the
        // cast.
        return ((TextView) (screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : ((Dialog) screen).findViewById(id))).getText().toString();
    }

    /** Runs the main looper with its clock while the screens' real timers tick. */
    private static void until(Callable<Boolean> done) throws Exception {
        // Polls for up to 10 s of wall time: each round runs the looper for 30 ms and sleeps 5 ms
        // so background threads move on.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            idle(30);
            Thread.sleep(5);
        }
        // Checks once more after the loop, so a timeout fails the test instead of returning.
        assertTrue(done.call());
    }

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An 8x8 ARGB bitmap compressed losslessly as PNG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path is answered by pack(); a null body becomes a 500 sent with length -1 and
            // no body.
            byte[] body = pack(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            if (body != null) out.write(body);
            // Closing the body stream ends the exchange, for a 500 as well.
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** /cover.png; /img_N.zip: two pages and the end page; /audio_N.zip: a sound per page. */
    private synchronized byte[] pack(String path) throws IOException {
        // Among images only /cover.png is served; any other .png answers 500.
        if (path.endsWith(".png")) return path.equals("/cover.png") ? png : null;
        // The folder uses the path's digits, so /img_7.zip gives updateRes/read_7/.
        String dir = "updateRes/read_" + path.replaceAll("\\D", "") + "/";
        if (path.contains("audio")) {
            // While audioFailures is above zero the request fails and the count drops; at zero a
            // zip with p1.mp3 and p2.mp3, ten zero bytes each, is returned.
            return audioFailures-- > 0 ? null : zip(dir + "p1.mp3", new byte[10], dir + "p2.mp3", new byte[10]);
        }
        // Page pack: two page images and story text with three entries, the last an end page with
        // empty english.
        return zip(dir + "page1.png", png, dir + "page2.png", png, dir + "book_num1_info.json",
                ("[{\"english\":\"One\",\"chinese\":\"一\"},{\"english\":\"Two\",\"chinese\":\"二\"},"
                        + "{\"english\":\"\",\"chinese\":\"The end\"}]").getBytes("UTF-8"));
    }

    /**
     * Entries come as name then bytes pairs, so the loop steps by two.
     */
    private byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            // Skips the entry whose file name equals missing, leaving the rest of the pack intact.
            if (((String) entries[i]).endsWith("/" + missing)) continue;
            out.putNextEntry(new ZipEntry((String) entries[i]));
            out.write((byte[]) entries[i + 1]);
            out.closeEntry();
        }
        // Closing writes the zip's central directory, so it must come before toByteArray.
        out.close();
        return bytes.toByteArray();
    }

    /** A shown book record; slot = isTuiJian (1-4 the home slots, 5 featured), lock = isLock. */
    private AVPictureBookList book(int order, int slot, int lock, int price, String name) throws Exception {
        // URLs point at the running server, so book() works only between startServer and
        // stopServer.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AVPictureBookList book = new AVPictureBookList();
        // Name and value pairs put in order; title and name both get name.
        Object[] fields = {"orderNumber", order, "isShow", true, "isTuiJian", slot, "isLock", lock, "price", price,
                "name", name, "title", name};
        for (int i = 0; i < fields.length; i += 2) book.put((String) fields[i], fields[i + 1]);
        book.put("image", new AVFile("cover.png", base + "cover.png", null));
        // The pack URLs carry the order number, which pack() reads back to name the folder.
        book.put("imgZip", new AVFile("img.zip", base + "img_" + order + ".zip", null));
        book.put("audioZip", new AVFile("audio.zip", base + "audio_" + order + ".zip", null));
        // Saved before a test opens home, so home's first load sees the record.
        book.save();
        return book;
    }
}
