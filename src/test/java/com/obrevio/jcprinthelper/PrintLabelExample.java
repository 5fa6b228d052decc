/*
 * Runs one demo print the way a host app would, under Robolectric. init_jcapi gets the API and the
 * application before test_print. ShadowLog.stream sends every log line to standard output,
 * including each copy JCPrintApi logs. The text getJson reads from the demo.json asset is then
 * printed.
 */
package com.obrevio.jcprinthelper;

import android.app.Application;

import com.gengcon.www.jcprintersdk.JCPrintApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What a host app does: mvn -q test -Dtest=PrintLabelExample */
@RunWith(RobolectricTestRunner.class)
public class PrintLabelExample {
    @Test
    public void printDemoLabel() {
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        JCPrintApi api = new JCPrintApi();
        jcprinthelper.init_jcapi(api, application);
        jcprinthelper helper = new jcprinthelper();
        helper.test_print(api);
        System.out.println(helper.getJson(application, "demo.json"));
    }
}
