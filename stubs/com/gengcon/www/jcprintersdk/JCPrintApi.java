/*
 * Stand-in for the label printer maker's SDK and the printer: it builds a label as JSON from the
 * draw calls, and "prints" each committed copy to the Android log under the tag JCPrintApi. The
 * host app ships the real SDK; this file stays out of the jar. Calls back on the calling thread.
 */
package com.gengcon.www.jcprintersdk;

import android.app.Application;
import android.util.Log;

import com.gengcon.www.jcprintersdk.callback.PrintCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCPrintApi {
    private static final String TAG = "JCPrintApi";
    private static final int ERROR_NOT_INITIALISED = 1;
    private static final int ERROR_BAD_DATA = 2;

    private Application application;
    private JSONObject label;
    private int totalQuantity;
    private PrintCallback callback;
    private boolean jobOpen;
    private int pagesCommitted;
    private int copiesPrinted;

    public void init(Application application) {
        this.application = application;
    }

    public void drawEmptyLabel(float width, float height, int rotate, String background) {
        label = new JSONObject();
        put(label, "width", width, "height", height, "rotate", rotate, "background", background,
                "elements", new JSONArray());
    }

    public void drawLabelText(float x, float y, float width, float height, String value, String fontFamily,
                              float fontSize, int rotate, int alignHorizontal, int alignVertical,
                              int lineSpaceMode, float letterSpacing, float lineSpacing, boolean[] fontStyles) {
        JSONArray styles = new JSONArray();
        for (boolean style : fontStyles) {
            styles.put(style);
        }
        addElement("text", "x", x, "y", y, "width", width, "height", height, "value", value,
                "fontFamily", fontFamily, "fontSize", fontSize, "rotate", rotate,
                "alignHorizontal", alignHorizontal, "alignVertical", alignVertical,
                "lineSpaceMode", lineSpaceMode, "letterSpacing", letterSpacing, "lineSpacing", lineSpacing,
                "fontStyles", styles);
    }

    public void drawLabelBarCode(float x, float y, float width, float height, int codeType, String value,
                                 float textPosition, int alignHorizontal, int alignVertical, int scale) {
        addElement("barcode", "x", x, "y", y, "width", width, "height", height, "codeType", codeType,
                "value", value, "textPosition", textPosition, "alignHorizontal", alignHorizontal,
                "alignVertical", alignVertical, "scale", scale);
    }

    public byte[] generateLabelJson() {
        return label.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void setTotalQuantityOfPrints(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void startPrintJob(int density, int paperType, int printMode, PrintCallback callback) {
        this.callback = callback;
        if (application == null) {
            callback.onError(ERROR_NOT_INITIALISED);
            return;
        }
        jobOpen = true;
        pagesCommitted = 0;
        copiesPrinted = 0;
        callback.onBufferFree(1, 5);
    }

    public void commitData(List<String> pages, List<String> infos) {
        for (int i = 0; i < pages.size() && jobOpen; i++) {
            int page = ++pagesCommitted;
            int quantity;
            try {
                quantity = new JSONObject(infos.get(i)).getJSONObject("printerImageProcessingInfo")
                        .getInt("printQuantity");
            } catch (JSONException e) {
                callback.onError(ERROR_BAD_DATA);
                return;
            }
            for (int copy = 1; copy <= quantity && jobOpen; copy++) {
                Log.i(TAG, "page " + page + ", copy " + copy + ": " + pages.get(i));
                copiesPrinted++;
                callback.onProgress(page, copy, new HashMap<>());
            }
        }
    }

    public boolean endJob() {
        boolean printedAll = jobOpen && copiesPrinted == totalQuantity;
        jobOpen = false;
        return printedAll;
    }

    public void cancelJob() {
        jobOpen = false;
        callback.onCancelJob(true);
    }

    private void addElement(String type, Object... namesAndValues) {
        JSONObject element = new JSONObject();
        put(element, "type", type);
        put(element, namesAndValues);
        label.optJSONArray("elements").put(element);
    }

    private static void put(JSONObject object, Object... namesAndValues) {
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
