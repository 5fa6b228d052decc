/*
 * Checks jcprinthelper under Robolectric against a JCPrintApi that logs each printed copy under
 * the tag JCPrintApi, so the tests read ShadowLog to see what reached the printer. getJson is
 * checked against asset files and test_print against the logged copies and the helper's own log.
 * FiringApi injects one callback before the helper is asked for pages, which lets the tests check
 * that an error or a pause stops any commit.
 */
package com.obrevio.jcprinthelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gengcon.www.jcprintersdk.JCPrintApi;
import com.gengcon.www.jcprintersdk.callback.PrintCallback;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class jcprinthelperTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void getJsonJoinsTheAssetLines() {
        // The expected value has no line breaks, so getJson must join the asset's lines with
        // nothing between them.
        assertEquals("{  \"title\": \"演示标签\",  \"barcode\": \"123\"}",
                new jcprinthelper().getJson(application, "demo.json"));
    }

    @Test
    public void getJsonOfAMissingFileIsEmpty() {
        // A missing asset must give an empty string, not an exception or null.
        assertEquals("", new jcprinthelper().getJson(application, "missing.json"));
    }

    @Test
    public void testPrintPrintsOneCopyOfTheDemoLabel() throws JSONException {
        JCPrintApi api = new JCPrintApi();
        jcprinthelper.init_jcapi(api, application);
        new jcprinthelper().test_print(api);

        // JCPrintApi writes one log line per copy, as "page N, copy M: " followed by the label
        // JSON, so the size of this list is the number of copies printed.
        List<ShadowLog.LogItem> printed = ShadowLog.getLogsForTag("JCPrintApi");
        assertEquals(1, printed.size());
        String copy = printed.get(0).msg;
        assertTrue(copy.startsWith("page 1, copy 1: "));
        // The label JSON starts at the first brace after the page and copy prefix.
        JSONObject label = new JSONObject(copy.substring(copy.indexOf('{')));
        assertEquals(70, label.getInt("width"));
        assertEquals(50, label.getInt("height"));
        assertEquals(90, label.getInt("rotate"));
        // JCPrintApi appends elements in draw order, so index 0 is the text and index 1 the
        // barcode.
        JSONObject text = label.getJSONArray("elements").getJSONObject(0);
        assertEquals("text", text.getString("type"));
        assertEquals("演示标签", text.getString("value"));
        assertEquals("宋体", text.getString("fontFamily"));
        JSONObject barcode = label.getJSONArray("elements").getJSONObject(1);
        assertEquals("barcode", barcode.getString("type"));
        assertEquals("123", barcode.getString("value"));
        assertEquals(20, barcode.getInt("codeType"));
        // The second message under the helper's own tag must be its report that the print ended
        // successfully.
        assertEquals("结束打印成功", ShadowLog.getLogsForTag("OrangeUI jcprinthelper").get(1).msg);
    }

    @Test
    public void aSecondTestPrintPrintsOnePageAgain() {
        JCPrintApi api = new JCPrintApi();
        jcprinthelper.init_jcapi(api, application);
        jcprinthelper helper = new jcprinthelper();
        helper.test_print(api);
        // Reusing one helper and one API checks that nothing carries over between jobs.
        // startPrintJob resets the page counter, so the second job again logs page 1.
        helper.test_print(api);

        List<ShadowLog.LogItem> printed = ShadowLog.getLogsForTag("JCPrintApi");
        assertEquals(2, printed.size());
        assertTrue(printed.get(1).msg.startsWith("page 1, copy 1: "));
    }

    /** Fires one callback from startPrintJob before it asks for pages, and records what the helper does. */
    private static class FiringApi extends JCPrintApi {
        /**
         * Run on the helper's callback before onBufferFree, so the injected event arrives before
         * the helper is asked for page 1.
         */
        private final Consumer<PrintCallback> fire;
        /**
         * Counts commitData calls. The override skips the printing, so nothing is logged.
         */
        private int commits;
        private boolean cancelled;

        FiringApi(Consumer<PrintCallback> fire) {
            this.fire = fire;
        }

        /**
         * Does not call super, so the init check and the counters of JCPrintApi are skipped. The
         * callback gets the injected event and then a request for page 1 with a buffer of 5.
         */
        @Override
        public void startPrintJob(int density, int paperType, int printMode, PrintCallback callback) {
            fire.accept(callback);
            callback.onBufferFree(1, 5);
        }

        @Override
        public void commitData(List<String> pages, List<String> infos) {
            commits++;
        }

        @Override
        public void cancelJob() {
            cancelled = true;
        }
    }

    @Test
    public void noPageIsCommittedAfterAnError() {
        // Both onError overloads are covered, with and without a print state. After either one,
        // the onBufferFree that follows must not lead to a commit.
        FiringApi withState = new FiringApi(callback -> callback.onError(3, 0));
        new jcprinthelper().test_print(withState);
        FiringApi withoutState = new FiringApi(callback -> callback.onError(3));
        new jcprinthelper().test_print(withoutState);

        assertEquals(0, withState.commits);
        assertEquals(0, withoutState.commits);
    }

    @Test
    public void aPauseCancelsTheJobAndTheNextTestPrintSendsItsPage() {
        jcprinthelper helper = new jcprinthelper();
        // A pause must make the helper cancel the job instead of committing the page.
        FiringApi paused = new FiringApi(callback -> callback.onPause(true));
        helper.test_print(paused);
        assertTrue(paused.cancelled);
        assertEquals(0, paused.commits);

        // A job with no injected event on the same helper must commit its one page, which shows
        // the earlier pause left no state that blocks later jobs.
        FiringApi next = new FiringApi(callback -> { });
        helper.test_print(next);
        assertEquals(1, next.commits);
    }
}
