/*
 * Drives the member app's encyclopedia screens under Robolectric. Each test signs in, opens the
 * list from the bottom bar, reaches an article page by tapping a row or a banner, and then checks
 * the Intent that was started and the activity it launches. The static helpers share one flow:
 * openEncyclopedia waits for three loaded rows, and row lays the RecyclerView out at a fixed
 * 1080×1920 so view holders exist. openRow saves the Intent in lastOpened so that giveResult can
 * later hand the article's result back to MainActivity. Server replies are awaited by condition,
 * and tap clears the app's quick-click guard before every click.
 */
package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.memberpublic.activity.CyclopediaArticleActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.activity.MyCollectActivity;
import com.evralio.memberpublic.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Jobs 73–76: the encyclopedia list, an article's page, collecting, sharing and the shop. */
public class ArticleJobsTest extends AppTestSupport {

    /** Job 73: the 百科 tab lists the server's articles; a tap opens the article's page in the WebView. */
    @Test
    public void readArticlesFromTheList() {
        MainActivity main = signIn("13916000001", "abc123");
        RecyclerView list = openEncyclopedia(main);
        // Once openEncyclopedia has seen three items, row 0 must show the first article's title
        // and its summary text.
        assertEquals("高血压患者的日常饮食", ((TextView) row(list, 0).findViewById(R.id.tv_item_titel)).getText().toString());
        assertEquals("少盐、多蔬果，控制体重。", ((TextView) row(list, 0).findViewById(R.id.tv_item_content)).getText().toString());
        // Row 1 maps to article 302, so the WebView must have loaded that page. An article opened
        // from the list shows collect and hides the shop button, the reverse of the banner case in
        // goToTheShop.
        CyclopediaArticleActivity article = openRow(main, list, 1);
        WebView web = article.findViewById(R.id.wv_article_content);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/article/302.html"));
        assertTrue(article.findViewById(R.id.iv_collect).isShown());
        assertFalse(article.findViewById(R.id.shopBtn).isShown());
    }

    /** Refresh replaces the list; scrolling to the end asks for the next page and appends only what it brings. */
    @Test
    public void refreshAndPagingKeepEachArticleOnce() throws Exception {
        MainActivity main = signIn("13916000002", "abc123");
        RecyclerView list = openEncyclopedia(main);
        // The list keeps three articles: a refresh replaces them, and the next page (empty) adds none.
        pullToRefresh(list);
        assertEquals(3, list.getAdapter().getItemCount());
        // The pull-to-refresh layout is the RecyclerView's grandparent, as encyclopedia returns
        // it.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) encyclopedia(list);
        // The test cannot scroll to the end, so it reads the RecyclerView's registered scroll
        // listeners from mScrollListeners and calls the first one directly with an idle scroll
        // state.
        @SuppressWarnings("unchecked")
        List<RecyclerView.OnScrollListener> scroll =
                (List<RecyclerView.OnScrollListener>) field(list, RecyclerView.class, "mScrollListeners");
        // Binds and lays out row 2, the last of the three, before the idle scroll event is
        // delivered.
        row(list, 2);
        // The spinner is switched on by hand so the wait below has a state to watch; it passes
        // once the app turns refreshing off after handling the page-2 reply.
        refresh.setRefreshing(true);
        scroll.get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        waitFor("page 2", 10000, () -> !refresh.isRefreshing());
        // The second page brings nothing, so the count stays at 3; appending a repeat of the first
        // page would show 6.
        assertEquals(3, list.getAdapter().getItemCount());
        // A further refresh must replace the rows, not add to them, so the count is still 3.
        pullToRefresh(list);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Job 74: collect toggles on the server; the state goes back to the list, shows on the page and in MyCollect. */
    @Test
    public void collectAndUncollectAnArticle() throws Exception {
        MainActivity main = signIn("13916000003", "abc123");
        RecyclerView list = openEncyclopedia(main);
        CyclopediaArticleActivity article = openRow(main, list, 0);
        ImageView collect = article.findViewById(R.id.iv_collect);
        // getCreatedFromResId tells which drawable resource the ImageView was last given, and that
        // stands for the collect state: ic_collect_no before the tap, ic_collect after it.
        assertEquals(R.drawable.ic_collect_no, shadowOf(collect.getDrawable()).getCreatedFromResId());
        tap(collect);
        // The toast is the only sign that the server call has finished, so the test waits for its
        // text before it checks the icon.
        waitFor("collected", 10000, () -> "操作成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_collect, shadowOf(collect.getDrawable()).getCreatedFromResId());
        // Tapping rl_back finishes the article. The result does not reach MainActivity on its own
        // here, so giveResult passes it on using the Intent that openRow saved.
        tap(article.findViewById(R.id.rl_back));
        giveResult(main, article);

        // MyCollectActivity is built on its own. Its article list fills only after
        // tv_collect_article is tapped, and the single entry must carry the row-0 title.
        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        tap(mine.findViewById(R.id.tv_collect_article));
        RecyclerView collected = mine.findViewById(R.id.myFollowArticleRecyclerView);
        waitFor("the collected article", 10000, () -> collected.getAdapter().getItemCount() == 1);
        assertEquals("高血压患者的日常饮食", ((TextView) row(collected, 0).findViewById(R.id.tv_item_titel)).getText().toString());

        // The list now hands the article in as collected; a second tap removes it.
        CyclopediaArticleActivity again = openRow(main, list, 0);
        // The favorite extra carries the flag as the string "T" or "F", not as a boolean.
        assertEquals("T", again.getIntent().getStringExtra("favorite"));
        ImageView collectAgain = again.findViewById(R.id.iv_collect);
        assertEquals(R.drawable.ic_collect, shadowOf(collectAgain.getDrawable()).getCreatedFromResId());
        // Clearing the earlier 操作成功。 toast matters, or the next wait would pass at once on the old
        // text.
        ShadowToast.reset();
        tap(collectAgain);
        waitFor("uncollected", 10000, () -> "操作成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_collect_no, shadowOf(collectAgain.getDrawable()).getCreatedFromResId());
        // The hardware back key must set the same result that rl_back does: after the uncollect,
        // favorite is "F".
        again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("F", shadowOf(again).getResultIntent().getStringExtra("favorite"));
        // Refreshed from the server, the list hands it in as not collected again.
        pullToRefresh(list);
        assertEquals("F", openRow(main, list, 0).getIntent().getStringExtra("favorite"));
    }

    /** Without a sign-in the collect button closes the page with a toast. */
    @Test
    public void collectNeedsSignIn() {
        // Built straight from articleIntent with no signIn, so no user is signed in; tapping
        // collect must finish the page and show the sign-in toast.
        CyclopediaArticleActivity article = Robolectric.buildActivity(CyclopediaArticleActivity.class, articleIntent(301, "F")).setup().get();
        tap(article.findViewById(R.id.iv_collect));
        assertTrue(article.isFinishing());
        assertEquals("收藏文章前请先进行登陆", ShadowToast.getTextOfLatestToast());
    }

    /** Job 75: the share sheet carries the article's title, text, page and image; Weibo's answer is toasted. */
    @Test
    public void shareAnArticle() {
        MainActivity main = signIn("13916000004", "abc123");
        RecyclerView list = openEncyclopedia(main);
        // Row 2 is article 303. After the tap, the short idle lets the fragment transaction run so
        // that the sheet can be found by its shareDialog tag.
        CyclopediaArticleActivity article = openRow(main, list, 2);
        tap(article.findViewById(R.id.iv_share));
        idleFor(100);
        ShareDialog sheet = (ShareDialog) article.getSupportFragmentManager().findFragmentByTag("shareDialog");
        assertTrue(sheet.getDialog().isShowing());
        assertEquals("睡眠与健康", sheet.getTitle());
        assertEquals("规律作息有助于控制血压。", sheet.getDescription());
        assertTrue(sheet.getUrl().endsWith("/pages/article/303.html"));
        assertTrue(sheet.getThumbImageUrl().get(0).endsWith("/images/article303.png"));
        // The sina button asks for a share through a client that is not installed, so the answer
        // is a failure toast, after which the sheet must no longer be added.
        tap(sheet.getView().findViewById(R.id.sinaBtn));
        // String.valueOf turns a missing toast into "null", so startsWith never throws while
        // polling.
        waitFor("Weibo's answer", 10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
        assertEquals("分享失败:未安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isAdded());
    }

    /** Job 76: a banner article offers the shop: the browser on the shop address, the Taobao router when installed. */
    @Test
    public void goToTheShop() {
        MainActivity main = signIn("13916000005", "abc123");
        RecyclerView list = openEncyclopedia(main);
        // The banner pager sits somewhere inside ssv_everyday_recommend, so findPager searches the
        // tree for it. The wait needs an adapter, at least one page and a child view to tap.
        ViewPager banners = findPager(encyclopedia(list).findViewById(R.id.ssv_everyday_recommend));
        waitFor("banners", 10000, () -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0 && banners.getChildCount() > 0);
        // Clearing the queue before each tap makes nextStarted return this tap's Intent, not an
        // earlier one.
        shadowOf(app()).clearNextStartedActivities();
        tap(banners.getChildAt(0));
        Intent open = nextStarted(5000);
        // Banner Intents carry fromTag slideShowView; an article launched from one shows the shop
        // button and hides collect.
        assertEquals("slideShowView", open.getStringExtra("fromTag"));
        CyclopediaArticleActivity article = launch(open);
        assertTrue(article.findViewById(R.id.shopBtn).isShown());
        assertFalse(article.findViewById(R.id.iv_collect).isShown());

        shadowOf(app()).clearNextStartedActivities();
        tap(article.findViewById(R.id.shopBtn));
        // With no shop package installed, the tap starts an implicit ACTION_VIEW on the shop
        // address, so no component is set.
        Intent browser = nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example", browser.getDataString());
        assertEquals(null, browser.getComponent());

        // Registering a package of that name with the shadow package manager makes the next tap
        // target its ShopUrlRouterActivity with the same address.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(app().getPackageManager()).installPackage(taobao);
        tap(article.findViewById(R.id.shopBtn));
        Intent router = nextStarted(5000);
        assertEquals("https://shop.example", router.getDataString());
        assertEquals("com.taobao.tao.shop.router.ShopUrlRouterActivity", router.getComponent().getClassName());
    }

    /**
     * Taps the bottom-bar record tab, waits for the list view to be inflated, and then waits for
     * exactly three articles, the count every test here starts from; any other count from the
     * server makes the wait time out.
     */
    private static RecyclerView openEncyclopedia(MainActivity main) {
        tap(main.findViewById(R.id.rl_bottom_record));
        waitFor("the encyclopedia", 10000, () -> main.findViewById(R.id.rv_cyclopedia_recyclerview) != null);
        RecyclerView list = main.findViewById(R.id.rv_cyclopedia_recyclerview);
        waitFor("the articles", 10000, () -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Pulls the list down: the spinner shows until the reply is in. */
    private static void pullToRefresh(RecyclerView list) throws Exception {
        // Refreshing is set before the listener is called so the wait has a state to watch. The
        // listener is read from SwipeRefreshLayout's private mListener and called directly, with
        // no pull gesture made.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) encyclopedia(list);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        waitFor("the refreshed list", 10000, () -> !refresh.isRefreshing());
    }

    /** The 百科 page's root (its pull-to-refresh layout); the home page uses the same ids. */
    private static View encyclopedia(RecyclerView list) {
        // This relies on the layout nesting: the cast to SwipeRefreshLayout in callers breaks if
        // another layer is added between them.
        return (View) list.getParent().getParent();
    }

    private static View row(RecyclerView list, int position) {
        // Views in these tests get no layout pass of their own, so each try measures and lays out
        // the list at exactly 1080×1920 until the holder for the position is bound. With no
        // scrolling, a position below that height never binds and the wait times out.
        waitFor("row " + position, 5000, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CyclopediaArticleActivity openRow(MainActivity main, RecyclerView list, int position) {
        // Clears the started activities, taps the row's rl_layout_item, launches the Intent that
        // tap starts, and keeps that Intent for giveResult.
        shadowOf(app()).clearNextStartedActivities();
        tap(row(list, position).findViewById(R.id.rl_layout_item));
        Intent open = nextStarted(5000);
        lastOpened = open;
        return launch(open);
    }

    /**
     * Shared by openRow and giveResult. Only the latest Intent is kept, so giveResult must follow
     * the openRow it belongs to.
     */
    private static Intent lastOpened;

    /** Hands the finished article's result back to the screen that opened it, as the system does. */
    private static void giveResult(Activity opener, Activity article) {
        // The article has to have finished before its result code and Intent are read.
        assertTrue(article.isFinishing());
        shadowOf(opener).receiveResult(lastOpened, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
        // Idling runs whatever the result handling posted to the main looper before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the Intent the list would send, with a local page url for the id, a fixed title and
     * content, an empty titleImage, and favorite as given ("T" or "F").
     */
    private static Intent articleIntent(long id, String favorite) {
        return new Intent(app(), CyclopediaArticleActivity.class).putExtra("url", "http://127.0.0.1/pages/article/" + id + ".html")
                .putExtra("title", "t").putExtra("content", "c").putExtra("titleImage", "")
                .putExtra("objectID", id).putExtra("favorite", favorite);
    }

    private static ViewPager findPager(View root) {
        // Depth-first search: returns the root if it is a ViewPager, otherwise the first one found
        // among its descendants, or null when there is none.
        if (root instanceof ViewPager) {
            return (ViewPager) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap as a person makes it: the app ignores a second tap within 500 ms, which a test would otherwise hit. */
    private static void tap(View v) {
        allowQuickClick();
        v.performClick();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock ahead by ms and runs the delayed posts that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
