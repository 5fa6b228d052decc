/*
 * Draws one label with a title text and a barcode through JCPrintApi, then runs a callback-driven
 * print job that feeds the prepared data to the printer. test_print calls printSingleLabel, which
 * first fills jsonList and infoList and sets pageCount and quantity through
 * generateSinglePagePrintData, then starts the job. The anonymous PrintCallback reads those fields
 * and the isError and isCancel flags: onBufferFree commits page slices while neither flag is set,
 * error and pause callbacks set the flags, and onProgress ends the job after the last page and
 * copy. init_jcapi hands the Application to api.init and stands apart from this print path.
 */
package com.obrevio.jcprinthelper;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.gengcon.www.jcprintersdk.JCPrintApi;
import com.gengcon.www.jcprintersdk.callback.PrintCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class jcprinthelper  {
    private final static String TAG = "OrangeUI jcprinthelper";

    /**
     * Number of label pages in jsonList, set to jsonList.size() after generation, so 1 here.
     */
    private int pageCount;
    /**
     * Copies per page, read back from printQuantity in the page's info JSON.
     */
    private int quantity;
    /**
     * jsonList and infoList run in parallel: index i of each describes page i + 1.
     */
    private ArrayList<String> jsonList;
    /**
     * isError and isCancel are set by callbacks and checked in onBufferFree to stop committing
     * data; both are reset at the start of each generation.
     */
    private boolean isError;
    private boolean isCancel;
    private ArrayList<String> infoList;

    public jcprinthelper() {
        initData();
    }

    private void initData() {
        jsonList = new ArrayList<>();
        infoList = new ArrayList<>();
        isError = false;
        isCancel = false;

    }

    public static void init_jcapi(JCPrintApi api, Application application) {
        api.init(application);

    }

    /**
     * 单页打印
     * <p>
     * 第一步：调用 generateSinglePagePrintData() 接口生成打印数据必要数据
     * <p>
     * 第二步：调用 setTotalQuantityOfPrints() 接口设置打印数量
     * <p>
     * 第三步：调用 startPrintJob() 接口开始打印任务
     *
     * @param api
     */
    private void printSingleLabel(JCPrintApi api) {
        // Data has to exist before the total is set and the job starts, because the callbacks read
        // pageCount, quantity and both lists.
        int totalQuantity = generateSinglePagePrintData(api);
        api.setTotalQuantityOfPrints(totalQuantity);

        api.startPrintJob(3, 1, 1, new PrintCallback() {

            @Override
            public void onProgress(int pageIndex, int quantityIndex, HashMap<String, Object> customData) {

                Log.d(TAG, "测试:onProgress: pageIndex" + pageIndex + ",quantityIndex:" + quantityIndex);
                // Indexes are compared with counts, so they are 1-based; with pageCount 1 and
                // quantity 1 the job is ended when progress (1, 1) arrives.
                if (pageIndex == pageCount && quantityIndex == quantity) {
                    if (api.endJob()) {
                        Log.d(TAG, "结束打印成功");
                    } else {
                        Log.d(TAG, "结束打印失败");
                    }
                }
            }

            @Override
            public void onError(int errorCode, int printState) {
                Log.d(TAG, "测试:onError1: " + errorCode);
                isError = true;

            }

            @Override
            public void onError(int errorCode) {
                Log.d(TAG, "测试:onError2: " + errorCode);
                isError = true;

            }

            @Override
            public void onBufferFree(int pageIndex, int bufferSize) {

                // Once either flag is set, later buffer requests are ignored and nothing more is
                // sent.
                if (isError || isCancel)
                    return;
                if (pageIndex > pageCount)
                    return;
                // pageIndex is 1-based and bufferSize caps how many pages go out; with pageIndex
                // 1, bufferSize 5 and one page, the slice is subList(0, min(5, 1)), just page 1,
                // and the clamp keeps the end inside the list.
                api.commitData(jsonList.subList(pageIndex - 1, Math.min((pageIndex - 1 + bufferSize), jsonList.size())),
                        infoList.subList(pageIndex - 1, Math.min((pageIndex - 1 + bufferSize), jsonList.size())));
            }

            @Override
            public void onPause(boolean isSuccess) {
                Log.d(TAG, "测试:onPause: ");

                // The flag is set before cancelJob so any onBufferFree arriving afterwards commits
                // nothing.
                isCancel = true;
                api.cancelJob();
            }

            @Override
            public void onCancelJob(boolean isSuccess) {
                Log.d(TAG, "测试:onCancelJob: ");

            }

        });


    }


    /**
     * 生成单页打印数据
     * 第一步：定义打印页面
     * 第二步：绘制文字
     * 第三步：绘制条形码
     * 第四步：传入回调监听的数据集合，及对应的打印数据集合
     *
     * @param api
     */
    private int generateSinglePagePrintData(JCPrintApi api) {
        // Clears state left by an earlier run so a repeated test_print starts with empty lists and
        // cleared flags.
        isError = false;
        isCancel = false;
        jsonList.clear();
        infoList.clear();

        /*************************第一步：定义打印页面***********************************/
        // 标签宽度70mm,高度50mm
        float labelWidth = 70;
        float labelHeight = 50;

        // 标签旋转角度
        int labelOrientation = 90;

        /*************************第二步：绘制文字***********************************/
        // 该文字区域x坐标
        float textX = 2;
        // 该文字区域y坐标
        float textY = 2;
        // 该文字区域宽
        float textWidth = labelWidth - textX * 2;
        // 该文字区域高
        float textHeight = labelHeight - textY * 2;

        boolean[] trimArray = new boolean[]{false, false, false, false};

        // 字体水平对齐方式
        int textAlignmentHorizontal = 1;
        int textLineSpaceMode = 6;
        float textFontSize = 3;
        // The title gets a fifth of the usable height: (50 - 2 * 2) / 5 = 9.2.
        float textAreaHeight = textHeight / 5f;
        float startY = -1;
        float startX = -0.5f;
        api.drawEmptyLabel(labelWidth, labelHeight, labelOrientation, "");
        // Title box: x = -0.5 + 2 * 3 = 5.5, y = 2 - 1 = 1, width = 66 - 8 = 58, font size 3 * 1.5
        // = 4.5.
        api.drawLabelText(startX + textX * 3, textY + startY, textWidth - textX * 4, textAreaHeight, "演示标签",
                "宋体", textFontSize * 1.5f, 0, textAlignmentHorizontal, 1, textLineSpaceMode,
                0.0f, 1.0f, trimArray);

        /*************************第三步：绘制条形码***********************************/
        float barCodeHeight = 30;
        int codeType = 20;
        String codeContent = "123";
        float position = 3;
        int barCodeAlignmentHorizontal = 0;
        int barCodeAlignmentVertical = 5;
        int scaleOfBar = 0;

        // Barcode sits right under the title: y = 2 + 9.2 - 0.5 - 1 = 9.7, x = -0.5 + 5 = 4.5,
        // width 58 as for the title.
        api.drawLabelBarCode(startX + (textX * 2.5f), textY + textAreaHeight - 0.5f + startY, textWidth - textX * 4, barCodeHeight, codeType, codeContent, position,
                barCodeAlignmentHorizontal, barCodeAlignmentVertical, scaleOfBar);

        // generateLabelJson captures what was drawn since drawEmptyLabel as one page, kept as a
        // String.
        jsonList.add(new String(api.generateLabelJson())); // 添加到打印任务

        /*************************第四步：传入回调监听的数据集合，及对应的打印数据集合***********************************/
        String printerImageProcessingInfo =
                "{" +
                        "  \"printerImageProcessingInfo\": {" +
                        "    \"orientation\":" + labelOrientation + "," +
                        "   \"margin\": [" +
                        "      0," +
                        "      0," +
                        "      0," +
                        "      0" +
                        "    ]," +
                        "    \"printQuantity\": 1," +
                        "    \"horizontalOffset\": 0," +
                        "    \"verticalOffset\": 0," +
                        "    \"width\":" + labelWidth +
                        "," +
                        "   \"height\":" + labelHeight +
                        "," +
                        "  \"epc\": \"\"" +
                        "  }" +
                        "}";
        // Added at the same index as its label JSON so commitData slices stay paired.
        infoList.add(printerImageProcessingInfo);


        // Parsed back from the string just built, so quantity is 1; a parse failure would give 0.
        quantity = getPrintQuantity(printerImageProcessingInfo);
        pageCount = jsonList.size();

        // Becomes the total quantity set on the api before the job starts.
        return quantity;

    }

    /**
     * 读取assets本地json文件
     *
     * @param fileName
     * @return
     */
    public String getJson(Context context, String fileName) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        //通过管理器打开文件并读取
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            // Lines are joined without separators, so the file's line breaks are dropped.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On a read failure the trace is only printed and whatever was read so far is
            // returned.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * @param printerImageProcessingInfo
     * @return 打印份数
     */
    private int getPrintQuantity(String printerImageProcessingInfo) {
        try {
            JSONObject json = new JSONObject(printerImageProcessingInfo);
            JSONObject printerImageProcessingInfos = json.getJSONObject("printerImageProcessingInfo");
            // A missing key or non-integer value throws JSONException, which the catch turns into
            // 0.
            return printerImageProcessingInfos.getInt("printQuantity");
        } catch (JSONException e) {
            return 0;
        }
    }

    public void test_print(JCPrintApi api) {
        printSingleLabel(api);
    }
}
