/*
 * Each test drives the home-service review flow under Robolectric against the stub server, after a
 * per-test process reset. Most tests book an order, mark it paid in the server's order store, and
 * reach the review screen through the order page's JavaScript bridge. review() walks from the home
 * tab to the review activity, and attachPhoto() feeds a small file through TakePhoto's next-image
 * hook. comments() reads the server's review list over HTTP, so each test can compare what the app
 * submitted with what the server stores and what the list screen shows. The tests depend on the
 * new order being the newest row in the orders tab, and on the server already holding reviews for
 * service s1001.
 */
package com.prilalio.daojia;

import static com.prilalio.daojia.DaojiaSteps.assertShown;
import static com.prilalio.daojia.DaojiaSteps.find;
import static com.prilalio.daojia.DaojiaSteps.tap;
import static com.prilalio.daojia.DaojiaSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.takephoto.TakePhoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import prilalio.common.util.GsonUtils;
import prilalio.common.web.OrderJsInterface;
import stub.OrderHandler;

/**
 * Reviewing a finished home service: the order page's 评价 opens the review screen (stars, text, photos), the review
 * is stored on the server for the order's service and shown in the service's review list with its filter tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DaojiaReviewTest {

    @Before
    public void aNewProcess() throws Exception {
        DaojiaSteps.aNewProcess();
    }

    /** The orders tab → the order's row → its page, whose 评价 (the page's bridge to the app) opens the review screen. */
    private static DaoJiaEvaluationActivity review(JsonObject order) {
        // Tab index 2 of the home tab host is the orders tab. Settling lets its list load before a
        // row is searched for.
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Harness.settle();
        // the latest order first: this one
        Activity page = DaojiaSteps.open(home, "日常保洁");
        WebView web = (WebView) page.findViewById(R.id.mWebView);
        // Checking the loaded URL proves the right order's page opened before the bridge is called
        // with that order's id.
        assertEquals(order.get("url").getAsString(), shadowOf(web).getLastLoadedUrl());
        ((OrderJsInterface) shadowOf(web).getJavascriptInterface("prilalio"))
                .addEvaluation(order.get("id").getAsString(), "baojie", "", "s1001");
        // The bridge's addEvaluation is called directly, as the page's script would call it. It
        // passes the order id, industry code "baojie" and service id "s1001", the same two codes
        // that comments() queries. follow() returns the activity this call started.
        return (DaoJiaEvaluationActivity) Harness.follow();
    }

    /** Takes a photo (a small JPEG file) through the review's first photo cell. */
    private static GridView attachPhoto(DaoJiaEvaluationActivity review, String name) throws Exception {
        File photo = new File(Harness.app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        // The bytes begin with the JPEG start-of-image marker, and the file is never decoded by
        // the test.
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3});
        out.close();
        // This must come before the cell tap, because the capture that the tap starts takes the
        // path set here.
        TakePhoto.setNextImage(photo.getAbsolutePath());
        GridView photos = (GridView) Harness.shown(review, R.id.gv_evaluation_photo);
        // Clicking cell 0 starts the capture. Settling lets the chosen file reach the grid's
        // adapter before callers count its cells.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Harness.settle();
        return photos;
    }

    /** The service's reviews as the server lists them (latest first). */
    private static JsonObject comments(String score) throws Exception {
        // The score parameter selects the filter ("good" or "all"). The returned data object
        // carries the per-filter counts, such as goodComment, and the commentData array that the
        // tests read.
        URL url = new URL(Harness.server().baseUrl() + "daojia/v1/service/comments?serviceId=s1001&industryCode=baojie&score="
                + score + "&limit=1&offset=20");
        // A Scanner with the \A delimiter returns the whole response body as one token, which is
        // parsed as JSON before its "data" object is taken.
        return GsonUtils.fromJson(new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next(), JsonObject.class)
                .getAsJsonObject("data");
    }

    @Test
    public void aPaidOrdersReviewWithAPhotoIsStoredAndListedFirstUnderItsService() throws Exception {
        Harness.signIn();
        // The count is read before booking, so the later check is relative to whatever good
        // reviews the server already holds.
        int good = comments("good").get("goodComment").getAsInt();
        JsonObject order = DaojiaSteps.book("12:00");
        // The order is marked paid in the server's store. The last test shows that the same steps
        // on an unpaid order end in a failure toast.
        OrderHandler.store(Harness.server()).markPaid(order.get("id").getAsString());
        DaoJiaEvaluationActivity review = review(order);
        ((RatingBar) Harness.shown(review, R.id.mRatingBar)).setRating(5);
        // A rating of 5 gives the label 好评. The last test shows that 1 gives 差评.
        assertEquals("好评", text(review, R.id.tv_evaluation_rate_label));
        ((EditText) Harness.shown(review, R.id.et_evaluation)).setText("准时上门，打扫得很仔细");

        GridView photos = attachPhoto(review, "kitchen.jpg");
        // After one photo the grid holds two cells: the photo and one more.
        assertEquals(2, photos.getAdapter().getCount());

        tap(Harness.shown(review, R.id.btn_submit));
        // The screen finishes only after a successful submit. Waiting on isFinishing therefore
        // keeps the server reads below from racing the upload.
        Harness.waitFor(review::isFinishing);
        // Under "all" the first entry is the newest review, which is the one just posted. Its
        // comment object holds the text, the score and the image URLs.
        JsonObject listed = comments("all").getAsJsonArray("commentData").get(0).getAsJsonObject().getAsJsonObject("comment");
        assertEquals("准时上门，打扫得很仔细", listed.get("userComment").getAsString());
        assertEquals(5, listed.get("score").getAsFloat(), 0.001);
        JsonArray images = listed.getAsJsonArray("imgs");
        assertEquals(1, images.size());
        // The photo is stored as a URL under the server's common/v1/image/ path, not as the local
        // cache path it was taken from.
        assertTrue(images.get(0).getAsString().startsWith(Harness.server().baseUrl() + "common/v1/image/"));
        // The good count grows by exactly one: 5 stars counts as a good review.
        assertEquals(good + 1, comments("good").get("goodComment").getAsInt());

        // the service's detail → its reviews
        Activity detail = DaojiaSteps.detail("￥45/小时");
        tap(Harness.shown(detail, R.id.layout_all_evaluation));
        Activity list = Harness.follow();
        assertTrue(list instanceof DaoJiaEvaluationListActivity);
        java.util.List<String> texts = Harness.texts(list);
        // The list screen's 好评 tab label shows the same count the server reports.
        assertTrue(texts.toString(), texts.contains("好评数(" + (good + 1) + ")"));
        // The new review sits above the existing 阿姨很细心 review, so the list keeps the server's
        // latest-first order.
        assertTrue(texts.toString(), texts.indexOf("准时上门，打扫得很仔细") >= 0
                && texts.indexOf("准时上门，打扫得很仔细") < texts.indexOf("阿姨很细心，打扫得很干净。"));
    }

    @Test
    public void theReviewListOfAServiceIsFilteredByItsTabs() {
        Harness.signIn();
        Activity detail = DaojiaSteps.detail("￥45/小时");
        tap(Harness.shown(detail, R.id.layout_all_evaluation));
        Activity list = Harness.follow();
        assertShown(list, "阿姨很细心，打扫得很干净。");
        assertShown(list, "按时到达，卫生间清洁一般。");

        // 中评 keeps only the middling review. find() returns null for text that is not shown, which
        // proves the good review is filtered out.
        tapTab(list, "中评数(");
        assertShown(list, "按时到达，卫生间清洁一般。");
        assertNull(find(list.getWindow().getDecorView(), "阿姨很细心，打扫得很干净。"));

        // Neither existing review is bad, so the 差评 tab shows neither of them.
        tapTab(list, "差评数(");
        assertNull(find(list.getWindow().getDecorView(), "按时到达，卫生间清洁一般。"));
        assertNull(find(list.getWindow().getDecorView(), "阿姨很细心，打扫得很干净。"));
    }

    @Test
    public void aReviewsPhotoOpensItsOwnImagesUnderAnotherFilterTab() throws Exception {
        Harness.signIn();
        // a good review with a photo, then a newer middling one without: under 全部 the photo's
        // review is the second row, under 好评 the first
        JsonObject first = DaojiaSteps.book("12:00");
        OrderHandler.store(Harness.server()).markPaid(first.get("id").getAsString());
        DaoJiaEvaluationActivity review = review(first);
        ((RatingBar) Harness.shown(review, R.id.mRatingBar)).setRating(5);
        // Only this first, 5-star review carries a photo.
        attachPhoto(review, "window.jpg");
        tap(Harness.shown(review, R.id.btn_submit));
        Harness.waitFor(review::isFinishing);
        JsonObject second = DaojiaSteps.book("13:00");
        OrderHandler.store(Harness.server()).markPaid(second.get("id").getAsString());
        review = review(second);
        ((RatingBar) Harness.shown(review, R.id.mRatingBar)).setRating(3);
        tap(Harness.shown(review, R.id.btn_submit));
        Harness.waitFor(review::isFinishing);

        Activity detail = DaojiaSteps.detail("￥45/小时");
        tap(Harness.shown(detail, R.id.layout_all_evaluation));
        Activity list = Harness.follow();
        // Under 好评 the photo review is the first row, so the image strip found next belongs to it.
        // The newer 3-star review is filtered out.
        tapTab(list, "好评数(");
        tap(((android.support.v7.widget.RecyclerView) Harness.shown(list, R.id.rv_evaluate_image)).getChildAt(0));
        // Tapping the thumbnail starts the image viewer, and its "_images" extra lists only this
        // review's images: the one uploaded URL.
        String[] images = Harness.nextIntent().getStringArrayExtra("_images");
        assertEquals(1, images.length);
        assertTrue(images[0].startsWith(Harness.server().baseUrl() + "common/v1/image/"));
    }

    /** Taps the filter tab whose label starts so. */
    private static void tapTab(Activity list, String label) {
        // Only laid-out children are scanned. Labels are matched by prefix because each ends with
        // its count, such as 中评数(1). The tab's index i is passed as both its position and its id.
        GridView tabs = (GridView) Harness.shown(list, R.id.mGridView);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            android.widget.TextView tab = (android.widget.TextView) tabs.getChildAt(i).findViewById(android.R.id.text1);
            if (tab.getText().toString().startsWith(label)) {
                tabs.performItemClick(tabs.getChildAt(i), i, i);
                Harness.settle();
                return;
            }
        }
        // When no tab matches, the error lists every shown text to show which labels were present.
        throw new AssertionError("no tab " + label + " in " + Harness.texts(list));
    }

    @Test
    public void aReviewNeedsStarsAndAnUnpaidOrderIsNotReviewed() {
        Harness.signIn();
        // This order is booked but never marked paid.
        DaoJiaEvaluationActivity review = review(DaojiaSteps.book("13:00"));
        ((EditText) Harness.shown(review, R.id.et_evaluation)).setText("还没上门");
        // With text but no stars, the submit is refused with the prompt toast.
        tap(Harness.shown(review, R.id.btn_submit));
        assertEquals("请设置您的评价等级～", ShadowToast.getTextOfLatestToast());

        ((RatingBar) Harness.shown(review, R.id.mRatingBar)).setRating(1);
        assertEquals("差评", text(review, R.id.tv_evaluation_rate_label));
        tap(Harness.shown(review, R.id.btn_submit));
        // With stars set, the submit reaches the server and fails for the unpaid order. The
        // failure toast shows and the screen stays open, unlike the paid case, where it finishes.
        assertEquals("评价失败，请重试~", ShadowToast.getTextOfLatestToast());
        assertFalse(review.isFinishing());
    }
}
