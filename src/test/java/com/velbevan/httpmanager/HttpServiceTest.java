/*
 * Checks that each HttpService request reaches its expected method and path with the expected
 * decoded params. One callback records every successful reply body. The table is compared by
 * index, which relies on AsyncTask's default execute running tasks one at a time in call order.
 */
package com.velbevan.httpmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    /**
     * Not held, so the server answers each request at once with its default body.
     */
    @Rule
    public final TestNodeApiServer server = new TestNodeApiServer(false);

    @Test
    public void everyRequestReachesItsPathWithItsParams() throws Exception {
        final List<String> answers = new CopyOnWriteArrayList<>();
        // Only successes are recorded, so a server or network error would leave answers short and
        // make idleUntil fail.
        HttpApiManager.HttpApiResponseCallback cb = new HttpApiManager.HttpApiResponseCallback() {
            @Override
            public void onApiReponse(String s) {
                answers.add(s);
            }

            @Override
            public void onServerError() {
            }

            @Override
            public void onNetworkError() {
            }
        };
        // Longitude comes before latitude in this call: 116.5 appears as lng and 39.5 as lat in
        // the expected JSON.
        HttpService.sendRequestToConvertLocation(1, 2, 116.5, 39.5, cb);
        HttpService.getDaikuanHuodongInfo(cb);
        HttpService.getDaikuanListForFenlei("xyk", cb);
        HttpService.getDaikuanList(cb);
        HttpService.getBankXinyongChaxunList(cb);
        // The requests carrying a password (register, login, rebind and password change) go by
        // POST, while find and openvip1 go by GET.
        HttpService.sendRequestToRegistAccount("li", "pw", "李四", cb);
        HttpService.sendRequestToLogin("li", "pw", cb);
        HttpService.sendRequestToFindPsw("li", cb);
        HttpService.sendRequestToOpVip1("li", "acc", cb);
        HttpService.sendRequestToChangbind("li", "pw", "13800000000", "a@b.c", cb);
        HttpService.sendRequestToChangePassword("li", "pw", "pw2", cb);
        HttpService.requestChannelSwitch("huawei", cb);
        HttpService.requestPhoneLoc("13800000000", cb);
        HttpService.requestTaobaoActiveCodeUrl(cb);
        HttpService.sendRequestToInvalidActiveCode("CODE1", cb);
        // This call takes latitude first, then longitude and pressure, and detail is always sent
        // as false.
        HttpService.sendRequestToGetDistanceOverGround(39.5, 116.5, 1013.25, cb);
        HttpService.requestCourseList("ch1", cb);

        // Each row holds the method and path, then the decoded params value. Null marks a request
        // with no query, and the activecode row expects plain JSON rather than DES output.
        String[][] expected = {
                {"GET /nodeapi/convert", DesUtil.encode("{\"apiVer\":1,\"from\":1,\"to\":2,\"lat\":39.5,\"lng\":116.5}")},
                {"GET /nodeapi//dkhuodong", null},
                {"GET /nodeapi/dklistfenlei", DesUtil.encode("{\"version\":\"1\",\"fenlei\":\"xyk\"}")},
                {"GET /nodeapi/dklistzc", DesUtil.encode("{\"version\":\"1\"}")},
                {"GET /nodeapi/xinyongkachaxun", DesUtil.encode("{\"version\":\"1\"}")},
                {"POST /nodeapi/dkaccount", DesUtil.encode("{\"type\":\"reg\",\"data\":{\"apiVer\":1,\"username\":\"li\","
                        + "\"password\":\"pw\",\"realname\":\"李四\"}}")},
                {"POST /nodeapi/dkaccount", DesUtil.encode("{\"type\":\"login\",\"data\":{\"apiVer\":1,\"username\":\"li\","
                        + "\"password\":\"pw\"}}")},
                {"GET /nodeapi/dkaccount", DesUtil.encode("{\"type\":\"find\",\"data\":{\"apiVer\":1,\"username\":\"li\"}}")},
                {"GET /nodeapi/dkaccount", DesUtil.encode("{\"type\":\"openvip1\",\"data\":{\"apiVer\":1,\"username\":\"li\","
                        + "\"iappaccount\":\"acc\"}}")},
                {"POST /nodeapi/dkaccount", DesUtil.encode("{\"type\":\"chgbind\",\"data\":{\"apiVer\":1,\"username\":\"li\","
                        + "\"password\":\"pw\",\"phone\":\"13800000000\",\"email\":\"a@b.c\"}}")},
                {"POST /nodeapi/dkaccount", DesUtil.encode("{\"type\":\"chgpsw\",\"data\":{\"apiVer\":1,\"username\":\"li\","
                        + "\"oldpsw\":\"pw\",\"newpsw\":\"pw2\"}}")},
                {"GET /nodeapi//ps", DesUtil.encode("{\"ch\":\"huawei\"}")},
                {"GET /nodeapi//phone", DesUtil.encode("{\"phone\":\"13800000000\"}")},
                {"GET /nodeapi//taobaourl", null},
                {"GET /nodeapi/activecode", "{\"activeCode\":\"CODE1\",\"apiVer\":1}"},
                {"GET /nodeapi/overground", DesUtil.encode("{\"apiver\":1,\"lat\":39.5,\"lon\":116.5,\"pressure\":1013.25,"
                        + "\"detail\":false}")},
                {"GET /nodeapi//courselist", DesUtil.encode("{\"channel\":\"ch1\"}")},
        };
        // Idles the main looper until all 17 callbacks have run.
        TestNodeApiServer.idleUntil(() -> answers.size() == expected.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], server.paths.get(i));
            // The path doubles as the failure message, so a mismatch names the request.
            assertEquals(expected[i][0], expected[i][1], server.params.get(i));
            // Every reply must equal the server's default body, passed through unchanged.
            assertEquals(server.body, answers.get(i));
        }
    }
}
