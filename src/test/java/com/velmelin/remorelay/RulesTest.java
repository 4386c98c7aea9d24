/*
 * Pins the static helpers of DiagnosticText with fixed inputs and expected strings, needing no
 * launch. It then checks, through a launched activity and service, how snapshot fields drive the
 * licence pill and the status notification. Those checks feed JSON straight to applySnapshot or
 * updateStatus and read the result back.
 */
package com.velmelin.remorelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import app.diagnostic.DiagnosticText;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the jobs rest on: address masking, redaction, text building, licence display. */
public class RulesTest extends AppTestSupport {
    @Test
    public void maskIpv4KeepsThreePartsOfPrivateAndTwoOfPublicAddresses() {
        // Private addresses keep three octets and others two: 172.20 counts as private and 172.32
        // does not. Input is trimmed. Three parts, an octet above 255 or letters give the
        // not-detected text.
        assertEquals("10.0.0.*", DiagnosticText.maskIpv4("10.0.0.7"));
        assertEquals("172.20.1.*", DiagnosticText.maskIpv4(" 172.20.1.9 "));
        assertEquals("172.32.*.*", DiagnosticText.maskIpv4("172.32.1.9"));
        assertEquals("192.168.1.*", DiagnosticText.maskIpv4("192.168.1.20"));
        assertEquals("8.8.*.*", DiagnosticText.maskIpv4("8.8.4.4"));
        assertEquals("未检测到", DiagnosticText.maskIpv4(""));
        assertEquals("未检测到", DiagnosticText.maskIpv4("1.2.3"));
        assertEquals("未检测到", DiagnosticText.maskIpv4("1.2.3.256"));
        assertEquals("未检测到", DiagnosticText.maskIpv4("a.b.c.d"));
    }

    @Test
    public void maskIpv6PrefixDropsZoneAndLastGroup() {
        // The zone after % and the last group become a star. Blank input gives 0, and ":1" gives a
        // fixed marker instead of a prefix.
        assertEquals("2408:8207:1:2::*", DiagnosticText.maskIpv6Prefix("2408:8207:1:2::5%wlan0"));
        assertEquals("0", DiagnosticText.maskIpv6Prefix("  "));
        assertEquals("有", DiagnosticText.maskIpv6Prefix(":1"));
    }

    @Test
    public void redactSensitiveMasksLinksCodesKeysAndAddresses() {
        // A pairing link's query is replaced whole. A 16-letter d= value is masked while "short"
        // is kept, licence codes keep only REMO-, and signaling URLs and the bare host become
        // [signaling].
        assertEquals("remostation://relay?[已脱敏] ok",
                DiagnosticText.redactSensitive("remostation://relay?d=abc&x=1 ok"));
        assertEquals("x?d=*** y&d=short",
                DiagnosticText.redactSensitive("x?d=ABCDEFGHIJKLMNOP y&d=short"));
        assertEquals("code REMO-***", DiagnosticText.redactSensitive("code REMO-AB12-CD34"));
        assertEquals("[signaling] and [signaling]",
                DiagnosticText.redactSensitive("https://ntfy.sh/topic-1 and ntfy.sh"));
        // JSON token values are masked while other keys stay. A dotted number with an octet above
        // 255 is not masked as an address, and a clock time is not taken for IPv6.
        assertEquals("{\"token\": \"***\", \"name\": \"tv\"}",
                DiagnosticText.redactSensitive("{\"token\": \"abc\", \"name\": \"tv\"}"));
        assertEquals("lan 192.168.1.* wan 1.2.*.* ver 1.2.3.400",
                DiagnosticText.redactSensitive("lan 192.168.1.5 wan 1.2.3.4 ver 1.2.3.400"));
        assertEquals("v6 [2408:*] at 12:34:56",
                DiagnosticText.redactSensitive("v6 [2408:8207:1:2::5%wlan0] at 12:34:56"));
        assertEquals("", DiagnosticText.redactSensitive(""));
    }

    @Test
    public void diagnosticTextInsertsLabelRedactsAndCapsLength() throws Exception {
        JSONObject compact = new JSONObject().put("compactDiagnosticText", "head\nwan 8.8.4.4");
        // The label goes in brackets at the end of the first line, the next line's address is
        // masked, and the trimmed note follows on its own line with the code redacted.
        assertEquals("head [出门 5G 连不上]\nwan 8.8.*.*\n补充:REMO-***",
                DiagnosticText.buildDiagnosticText(compact, "出门 5G 连不上", " REMO-ABCD1234 "));
        String built = DiagnosticText.buildDiagnosticText(new JSONObject(), "其他", "");
        // With no compact text the line is built from defaults: zero consoles, the 0 a blank IPv6
        // gives, and the not-detected IPv4 text.
        assertEquals("[RemoRelay诊断] #RELAY_OK [其他]\n结论:基站运行中\nAndroid|PS5:0台|IPv6:0|IPv4:未检测到", built);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 300; i++) longText.append('x');
        // 300 characters are cut to 280 in total, the last being the ellipsis.
        String capped = DiagnosticText.buildDiagnosticText(new JSONObject().put("compactDiagnosticText", longText), "", "");
        assertEquals(280, capped.length());
        assertTrue(capped.endsWith("\u2026"));
    }

    @Test
    public void describeSignalingPrefersHealthStateThenKeywords() throws Exception {
        // health.sigState wins over a failing signalingStatus. Without it the status is matched by
        // keyword, and no status gives the unknown text.
        assertEquals("就绪", DiagnosticText.describeSignaling(new JSONObject("{\"health\":{\"sigState\":\"ready\"},\"signalingStatus\":\"失败\"}")));
        assertEquals("不可达", DiagnosticText.describeSignaling(new JSONObject("{\"signalingStatus\":\"重连失败\"}")));
        assertEquals("限流退避", DiagnosticText.describeSignaling(new JSONObject("{\"signalingStatus\":\"限流中\"}")));
        assertEquals("已关闭", DiagnosticText.describeSignaling(new JSONObject("{\"signalingStatus\":\"未配置信令\"}")));
        assertEquals("未知", DiagnosticText.describeSignaling(new JSONObject()));
    }

    @Test
    public void licencePillShowsCountdownExpiryAndActivation() throws Exception {
        launch(true);
        JSONObject state = new JSONObject(activity.statusJson.toString());
        // 754 seconds show as 12:34, since 12 × 60 + 34 = 754. The same JSONObject is reused, so
        // puts accumulate and licenseActivated wins while trialExpired stays true.
        activity.applySnapshot(state.put("trialRemainingSec", 754).toString());
        assertEquals("试用余 12:34", activity.btnLicensePill.getText().toString());
        activity.applySnapshot(state.put("trialExpired", true).toString());
        assertEquals("试用结束 · 解锁", activity.btnLicensePill.getText().toString());
        assertEquals(activity.getColor(R.color.warn), activity.btnLicensePill.getCurrentTextColor());
        activity.applySnapshot(state.put("licenseActivated", true).toString());
        assertEquals("完整版已解锁", activity.btnLicensePill.getText().toString());
    }

    @Test
    public void badSnapshotJsonKeepsTheLastState() {
        launch(true);
        JSONObject before = activity.statusJson;
        String pill = activity.btnLicensePill.getText().toString();
        // Malformed JSON must leave statusJson the very same object and the pill text untouched.
        activity.applySnapshot("{not json");
        assertTrue(before == activity.statusJson);
        assertEquals(pill, activity.btnLicensePill.getText().toString());
    }

    @Test
    public void notificationTextFollowsTrialAndRunningState() throws Exception {
        launch(true);
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        JSONObject state = new JSONObject("{\"isRunning\":true,\"trialExpired\":true}");
        service.get().updateStatus(state.toString());
        Notification n = shadowOf(nm).getNotification(49295);
        assertEquals("30 分钟试用已结束 · 点击输入激活码", n.extras.getString(Notification.EXTRA_TITLE));
        // trialExpired is still true here, so the activated title and text must take precedence
        // over the expired ones.
        service.get().updateStatus(state.put("licenseActivated", true).put("activeClientName", "PS Remote").toString());
        n = shadowOf(nm).getNotification(49295);
        assertEquals("正在为 PS Remote 串流 PS5", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("已解锁永久授权 · 低延迟 Wi-Fi 锁已开启", n.extras.getString(Notification.EXTRA_TEXT));
        service.get().updateStatus("{\"isRunning\":false}");
        n = shadowOf(nm).getNotification(49295);
        assertEquals("RemoRelay 基站已暂停", n.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(n.extras.getString(Notification.EXTRA_TEXT).isEmpty());
    }
}
