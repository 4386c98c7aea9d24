/*
 * Turns a status JSONObject into privacy-redacted diagnostics: a compact text summary capped at
 * 280 characters, a 1080×1160 help-card Bitmap, and files in the app cache's diagnostics
 * directory. redactSensitive is the shared filter: the text builder runs it on the note and again
 * on the finished text, the card runs it on the note and again on every row value before drawing,
 * and writeRedactedLog runs it on raw logs. maskIpv4 and maskIpv6Prefix shorten addresses taken
 * from the JSON, and describeSignaling maps signaling state to a short label. The only shared
 * state is the constant routerBrands map.
 */
package app.diagnostic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 诊断文本与求助卡渲染（纯逻辑，零 Android UI 控件依赖）
 */
public abstract class DiagnosticText {
    /** 路由器品牌键 → 显示名 */
    public static final Object routerBrands = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("xiaomi", "小米 / Redmi"), new kotlin.Pair("huawei", "华为 / 荣耀"), new kotlin.Pair("zte", "中兴"), new kotlin.Pair("tplink", "TP-Link / 水星"), new kotlin.Pair("asus", "华硕"), new kotlin.Pair("openwrt", "OpenWrt / 软路由"), new kotlin.Pair("other", "光猫 / 其他"));

    /** 压缩可读诊断文本：把健康结论 / 关键状态打成单段，脱敏后最多 280 字 */
    public static String buildDiagnosticText(JSONObject obj, String categoryLabel, String extraNote) {
        // A non-empty compactDiagnosticText is used as the body; only when it is missing or blank
        // is a summary assembled from individual fields in the else branch.
        String safe = kotlin.text.StringsKt.trim(obj.optString("compactDiagnosticText", "")).toString();
        String note = redactSensitive(kotlin.text.StringsKt.trim(extraNote).toString());
        // The note is redacted before it is cut to 40 characters, so truncation cannot shorten a
        // token such as a REMO- code below the length its pattern needs and leave it unmasked.
        note = kotlin.text.StringsKt.take(note, 40);
        String composed = safe;
        if (safe.length() > 0) {
            if (categoryLabel.length() > 0) {
                // 把问题类型插到第一个换行处
                String line = " [" + categoryLabel + "]\n";
                // The label goes in before the first newline, e.g. "A\nB" with label "X" becomes
                // "A [X]\nB"; if the text has no newline the label is not added.
                int i = kotlin.text.StringsKt.indexOf(safe, "\n", 0, false);
                if (i >= 0) {
                    int i2 = 1 + i;
                    if (i2 < i) {
                        throw new IndexOutOfBoundsException("End index (" + i2 + ") is less than start index (" + i + ").");
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(safe, 0, i);
                    sb.append((CharSequence) line);
                    sb.append(safe, i2, safe.length());
                    composed = sb.toString();
                }
            }
        } else {
            // Missing fields fall back to the defaults given here, and host and IPv6 counts are
            // the array lengths, or 0 when the array is absent.
            String triage = obj.optString("triageCode", "#RELAY_OK");
            String headline = obj.optString("healthHeadline", "基站运行中");
            JSONArray ddJa = obj.optJSONArray("discoveredHosts");
            int hosts = ddJa != null ? ddJa.length() : 0;
            JSONArray gvJa = obj.optJSONArray("globalIPv6s");
            int v6 = gvJa != null ? gvJa.length() : 0;
            String ext = maskIpv4(obj.optString("externalIPv4", "")); StringBuilder sb2 = new StringBuilder();
            sb2.append("[RemoRelay诊断] "); sb2.append(triage); sb2.append(" ["); sb2.append(categoryLabel);
            sb2.append("]\n结论:"); sb2.append(headline); sb2.append("\nAndroid|PS5:"); sb2.append(hosts);
            sb2.append("台|IPv6:"); sb2.append(v6); sb2.append("|IPv4:"); sb2.append(ext); composed = sb2.toString();
        }
        if (note.length() > 0) composed = composed + "\n补充:" + note;
        // The whole text is redacted again because compactDiagnosticText comes straight from the
        // JSON and has not been filtered before this point.
        String red = redactSensitive(composed);
        // A 300-character result keeps its first 279 characters plus one ellipsis, so the output
        // never exceeds 280 characters.
        return red.length() > 280 ? red.substring(0, 279) + "\u2026" : red;
    }

    /** 内网地址保留前三段，公网地址只保留前两段 */
    public static String maskIpv4(String addr) {
        // Null and blank input both end in the placeholder "未检测到", which is also returned for
        // every malformed address below.
        String trimmed = addr != null ? kotlin.text.StringsKt.trim(addr).toString() : null;
        if (trimmed == null) trimmed = "";
        if (trimmed.length() == 0) return "未检测到";
        // The split always uses "." as the delimiter, so the non-empty branch at the else is the
        // one that runs.
        String[] delimiters = {"."};
        String delimiter = delimiters[0];
        List<String> parts;
        if (delimiter.length() == 0) {
            List<String> delimiterList = Arrays.asList(delimiters);
            text.DelimitedRanges ranges = new text.DelimitedRanges(trimmed, 0, 0, new text.DelimiterSearch(delimiterList, false));
            Iterable rangeIterable = kotlin.sequences.SequencesKt.asIterable(ranges);
            ArrayList<String> pieces = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(rangeIterable, 10));
            parts = pieces;
            Iterator iterator = rangeIterable.iterator();
            while (true) {
                text.RangeIterator rangeIterator = (text.RangeIterator) iterator;
                if (!rangeIterator.hasNext()) break;
                kotlin.ranges.IntRange span = rangeIterator.next();
                int end = span.getLast() + 1;
                pieces.add(trimmed.subSequence(span.getFirst(), end).toString());
            }
        } else {
            // Each piece between dots is collected in the loop, and the text after the last dot is
            // added once the loop ends.
            int i = kotlin.text.StringsKt.indexOf(trimmed, delimiter, 0, false);
            if (i != -1) {
                ArrayList<String> pieces = new ArrayList<>(10);
                int start = 0;
                do {
                    pieces.add(trimmed.subSequence(start, i).toString());
                    start = delimiter.length() + i;
                    i = kotlin.text.StringsKt.indexOf(trimmed, delimiter, start, false);
                } while (i != -1);
                pieces.add(trimmed.subSequence(start, trimmed.length()).toString());
                parts = pieces;
            } else {
                // With no dot the address is a single part and is rejected by the four-part check.
                parts = Collections.singletonList(trimmed);
            }
        }
        // Exactly four parts are required, so "1.2.3" or "1.2.3.4.5" yields the placeholder.
        if (parts.size() != 4) return "未检测到";
        ArrayList nums = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (String s : parts) {
            // One part that is not an integer rejects the whole address.
            Integer num = kotlin.text.StringsKt.toIntOrNull(s);
            if (num == null) return "未检测到";
            nums.add(num);
        }
        if (!nums.isEmpty()) {
            for (Object item : nums) {
                int v = ((Number) item).intValue();
                if (v >= 0 && v < 256) continue;
                return "未检测到";
            }
        }
        // && binds tighter than ||, so this tests for 10.x.x.x or 192.168.x.x.
        boolean isPrivate = ((Number) nums.get(0)).intValue() == 10 || ((Number) nums.get(0)).intValue() == 192 && ((Number) nums.get(1)).intValue() == 168;
        if (((Number) nums.get(0)).intValue() == 172) {
            int second = ((Number) nums.get(1)).intValue();
            if (16 <= second && second < 32) {
                isPrivate = true;
            }
        }
        if (isPrivate) {
            StringBuilder sb = new StringBuilder();
            sb.append(nums.get(0)); sb.append(".");
            sb.append(nums.get(1)); sb.append(".");
            sb.append(nums.get(2)); sb.append(".*");
            return sb.toString();
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(nums.get(0)); sb2.append(".");
        sb2.append(nums.get(1)); sb2.append(".*.*");
        return sb2.toString();
    }

    /** 去掉 %zone 后只保留最后一个冒号之前的前缀 */
    public static String maskIpv6Prefix(String addr) {
        String trimmed = addr != null ? kotlin.text.StringsKt.trim(addr).toString() : null;
        if (trimmed == null) trimmed = "";
        // Null or blank input returns "0" rather than a placeholder.
        if (trimmed.length() == 0) return "0";
        // A zone suffix after '%' is dropped before the prefix is taken, so the interface name
        // never reaches the output.
        int zone = kotlin.text.StringsKt.indexOf(trimmed, '%', 0, false);
        if (zone >= 0) trimmed = trimmed.substring(0, zone);
        String colon = kotlin.text.StringsKt.substringBeforeLast(trimmed, ':', trimmed);
        // Whatever substringBeforeLast returns, a non-empty result gets ":*" appended, and an
        // empty result yields "有".
        if (colon.length() > 0) return colon + ":*";
        return "有";
    }

    /** 脱敏咒语：信令 URL / 设备 ID / IP / accountId 全打星 */
    public static String redactSensitive(String raw) {
        // Empty input is returned unchanged; raw must not be null because length() is called on
        // it.
        if (raw.length() == 0) return raw;
        // Relay links are replaced whole first, so their query strings are gone before the
        // narrower d= and token patterns run.
        Pattern p_dl1 = Pattern.compile("remostation://relay\\?[^\\s]+", 66);
        String urlRegex = p_dl1.matcher(raw).replaceAll("remostation://relay?[已脱敏]");
        // Only d= parameter values of 16 or more URL-safe characters are masked; $1 keeps the
        // "?d=" or "&d=" prefix.
        Pattern p_dl2 = Pattern.compile("([?&]d=)[A-Za-z0-9_=-]{16,}");
        String dRegex = p_dl2.matcher(urlRegex).replaceAll("$1***");
        Pattern p_dl3 = Pattern.compile("REMO-[A-Z0-9-]{4,}", 66);
        String tokRegex = p_dl3.matcher(dRegex).replaceAll("REMO-***");
        // Full URLs whose host contains ntfy are collapsed before the bare host pattern runs, so a
        // URL becomes one marker rather than a marker plus leftover path.
        Pattern p_dl4 = Pattern.compile("https?://[^\\s/]*ntfy[^\\s]*", 66);
        String ntfy = p_dl4.matcher(tokRegex).replaceAll("[signaling]");
        Pattern p_dl5 = Pattern.compile("ntfy\\.sh", 66);
        String ntfyBare = p_dl5.matcher(ntfy).replaceAll("[signaling]");
        // String values of the listed JSON keys are masked while the key and quotes are kept, e.g.
        // "token": "abc" becomes "token": "***".
        Pattern p_dl6 = Pattern.compile("(\"(?:accountId|skey|secret|token|data1|data2)\"\\s*:\\s*\")[^\"]+\"");
        String jsonValues = p_dl6.matcher(ntfyBare).replaceAll("$1***\"");
        // Dotted quads are masked after the text patterns, using a Regex with
        // AddressMasker(2).
        String ipPattern = new kotlin.text.Regex("\\b(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\b").replace(jsonValues, new mask.AddressMasker(2));
        // IPv6-like runs of five or more hex or colon characters, optionally bracketed and with a
        // zone, are masked last with AddressMasker(3).
        String v6Pattern = new kotlin.text.Regex("\\[?[0-9a-fA-F:]{5,}(?:%[a-zA-Z0-9_.-]+)?\\]?").replace(ipPattern, new mask.AddressMasker(3));
        return v6Pattern;
    }

    /** 渲染求助卡（Canvas 拼图）：深色基站卡 + 主机/链路/路由器/代理等状态行 */
    public static android.graphics.Bitmap renderDiagnosticCard(JSONObject obj, String categoryLabel, String extraNote) {
        // Every coordinate below (insets, text baselines, row pitch, footer) is laid out for this
        // fixed 1080×1160 size.
        int w = 1080;
        int h = 1160;
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(bmp);
        c.drawColor(android.graphics.Color.parseColor("#060B16"));
        android.graphics.Paint bg = new android.graphics.Paint(1);
        bg.setShader(new android.graphics.LinearGradient(0f, 0f, w, h, android.graphics.Color.parseColor("#0C1B36"), android.graphics.Color.parseColor("#080E1E"), android.graphics.Shader.TileMode.CLAMP));
        // The rounded card is inset 36px on every side; the gradient fill and the translucent
        // border share the same rect and radius.
        android.graphics.RectF card = new android.graphics.RectF(36f, 36f, w - 36f, h - 36f);
        c.drawRoundRect(card, 40f, 40f, bg);
        android.graphics.Paint border = new android.graphics.Paint(1);
        border.setStyle(android.graphics.Paint.Style.STROKE);
        border.setStrokeWidth(3f);
        border.setColor(android.graphics.Color.parseColor("#555AABFF"));
        c.drawRoundRect(card, 40f, 40f, border);
        String tier = obj.optString("healthTier", "advisory");
        // Red is the starting color, and tiers that match no case keep it; a missing healthTier
        // defaults to "advisory".
        int statusColor = android.graphics.Color.parseColor("#FF6B75");
        if (tier != null) {
            // The hashCode switch only narrows the case; each branch still confirms with equals,
            // because equal hashes do not prove equal strings.
            switch (tier.hashCode()) {
                case 98619021: if (tier.equals("great")) {
                        statusColor = android.graphics.Color.parseColor("#34D399");
                    } break;
                case 1350709643: if (tier.equals("actionNeeded")) {
                        statusColor = android.graphics.Color.parseColor("#FF9F1C");
                    } break;
                case -711288647: if (tier.equals("advisory")) {
                        statusColor = android.graphics.Color.parseColor("#FBBF24");
                    } break;
                default: statusColor = android.graphics.Color.parseColor("#FF6B75");
            }
        }
        String triage = obj.optString("triageCode", "#RELAY_OK");
        String headline = obj.optString("healthHeadline", "基站运行中");
        String appVer = obj.optString("appVersion", "3.1");
        // Uptime is kept in seconds and shown as whole minutes in the version row, e.g. 125
        // becomes "2m".
        long uptimeSec = obj.optLong("serviceUptimeSec", 0L);
        JSONArray hostsJa = obj.optJSONArray("discoveredHosts");
        int hostsCount = hostsJa != null ? hostsJa.length() : 0;
        String primaryState = "未发现";
        // Only the first discovered host's state is reported: "ready", "standby", or any other
        // value shown as online.
        if (hostsCount > 0) {
            JSONObject first = hostsJa != null ? hostsJa.optJSONObject(0) : null;
            String st = first != null ? first.optString("state") : null;
            if ("ready".equals(st)) primaryState = "开机";
            else if ("standby".equals(st)) primaryState = "待机";
            else primaryState = "在线";
        }
        JSONArray v6Ja = obj.optJSONArray("globalIPv6s");
        int v6Count = v6Ja != null ? v6Ja.length() : 0;
        String v6Line;
        if (v6Count > 0) {
            // Only the first global IPv6 address is shown, masked, next to the total count.
            String sample = v6Ja != null ? v6Ja.optString(0) : null;
            String masked = maskIpv6Prefix(sample);
            StringBuilder sb = new StringBuilder();
            sb.append(v6Count); sb.append(" 个 (");
            sb.append(masked); sb.append(")"); v6Line = sb.toString();
        } else v6Line = "0 个（未检测到）";
        String extIpv4Raw = obj.optString("externalIPv4", "");
        boolean natSym = obj.optBoolean("natSymmetric", false);
        String extIpv4;
        // An empty external address shows the placeholder without a NAT note, because the
        // symmetric-NAT suffix is only added to a masked address.
        if (extIpv4Raw.length() == 0) extIpv4 = "未检测到";
        else { String s1 = maskIpv4(extIpv4Raw); extIpv4 = natSym ? s1 + " (对称 NAT)" : s1; }
        String doubleNat = obj.optBoolean("isDoubleNAT", false) ? "是" : "否";
        String upnp = obj.optBoolean("upnpIPv4Mapped", false) ? "已通" : "未通";
        String brandKey = obj.optString("routerBrand", "other");
        // The cast requires routerBrands to be a Map; a key not in it falls back to the same label
        // as the "other" entry.
        String brandName = (String) ((Map) routerBrands).get(brandKey);
        if (brandName == null) brandName = "光猫 / 其他";
        String desc = obj.optString("routerDescription", "");
        String routerDesc = desc.length() > 0 ? brandName + " · " + desc : brandName;
        String proxyState = obj.optBoolean("tunProxyActive", false) ? "运行中" : "关闭";
        String signalingLabel = describeSignaling(obj);
        String clockDrift;
        // A missing or JSON-null drift shows as uncalibrated; otherwise the sign is explicit, e.g.
        // 3 becomes "+3s" and 0 becomes "+0s".
        if (!obj.has("clockDriftSec") || obj.isNull("clockDriftSec")) clockDrift = "未校准";
        else { int d = obj.optInt("clockDriftSec", 0); clockDrift = (d >= 0 ? "+" : "") + d + "s"; }
        long knReceived = obj.optLong("knocksReceived", 0L);
        long knDropped = obj.optLong("knocksDroppedClock", 0L);
        long punches = obj.optLong("punchesSent", 0L);
        // y is the running vertical cursor: the title baseline is at 122, the triage line at 168,
        // the divider at 198, and the headline block starts at 224.
        int left = 76;
        int y = 122;
        android.graphics.Paint brand = new android.graphics.Paint(1);
        brand.setColor(android.graphics.Color.WHITE);
        brand.setTextSize(44f);
        brand.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD));
        c.drawText("RemoRelay 安卓基站诊断求助卡", left, y, brand);
        y += 46;
        android.graphics.Paint trip = new android.graphics.Paint(1);
        trip.setColor(android.graphics.Color.parseColor("#7AB8FF"));
        trip.setTextSize(27f);
        trip.setTypeface(android.graphics.Typeface.MONOSPACE);
        StringBuilder sb4 = new StringBuilder();
        sb4.append(triage); sb4.append(" · 已自动隐私脱敏（无二维码/密钥）");
        c.drawText(sb4.toString(), left, y, trip);
        y += 30;
        android.graphics.Paint divide = new android.graphics.Paint();
        divide.setColor(android.graphics.Color.parseColor("#26FFFFFF"));
        c.drawRect(left, y, w - left, y + 2, divide);
        y += 26;

        android.text.TextPaint titl = new android.text.TextPaint(1);
        titl.setColor(statusColor);
        titl.setTextSize(36f);
        titl.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD));
        // The headline wraps to a width of 928 (the card minus 76px margins on both sides) and is
        // limited to two lines.
        android.text.StaticLayout layoutWrapp = android.text.StaticLayout.Builder.obtain(headline, 0, headline.length(), titl, w - 76 * 2).setMaxLines(2).build();
        c.save();
        c.translate(left, y);
        layoutWrapp.draw(c);
        c.restore();
        // The cursor advances by the laid-out height, so the info panel starts lower when the
        // headline wraps to two lines.
        y += layoutWrapp.getHeight() + 26;

        // Ten rows are always present, and the note row below makes eleven.
        java.util.List<kotlin.Pair> rows = new java.util.ArrayList<kotlin.Pair>(java.util.Arrays.asList(
            new kotlin.Pair("问题类型", categoryLabel),
            new kotlin.Pair("基站版本", "Android v" + appVer + " · " + android.os.Build.MODEL + " · 在线 " + uptimeSec / 60 + "m"),
            new kotlin.Pair("家里主机", hostsCount + " 台 (" + primaryState + ")"),
            new kotlin.Pair("公网 IPv6", v6Line),
            new kotlin.Pair("外网 IPv4", extIpv4),
            new kotlin.Pair("双层 / UPnP", doubleNat + " / " + upnp),
            new kotlin.Pair("路由器", routerDesc),
            new kotlin.Pair("代理 / VPN", proxyState),
            new kotlin.Pair("信令与时钟", signalingLabel + " · 时钟差 " + clockDrift),
            new kotlin.Pair("打洞计数", "收敲门 " + knReceived + "（时钟丢 " + knDropped + "）· 打洞 " + punches)
        ));
        // The note is redacted before being cut to 44 characters and gets a row only when
        // something is left.
        String redactExtra = redactSensitive(kotlin.text.StringsKt.trim(extraNote).toString());
        if (redactExtra.length() > 0) {
            String trimmedNote = kotlin.text.StringsKt.take(redactExtra, 44);
            rows.add(new kotlin.Pair("补充说明", trimmedNote));
        }
        android.graphics.Paint rowBg = new android.graphics.Paint(1);
        rowBg.setColor(android.graphics.Color.parseColor("#0DFFFFFF"));
        // The panel height is 62 per row plus 36, clamped to 1064; e.g. with y = 300 and eleven
        // rows it ends at 1018.
        int infoBottom = y + rows.size() * 62 + 36;
        if (infoBottom > h - 96) infoBottom = h - 96;
        c.drawRoundRect(new android.graphics.RectF(72, y, w - 72, infoBottom), 24f, 24f, rowBg);
        int rowY = y + 56;
        android.graphics.Paint labelPaint = new android.graphics.Paint(1);
        labelPaint.setColor(android.graphics.Color.parseColor("#9AA4B8"));
        labelPaint.setTextSize(29f);
        android.text.TextPaint valuePaint = new android.text.TextPaint(1);
        valuePaint.setColor(android.graphics.Color.WHITE);
        valuePaint.setTextSize(29f);
        valuePaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        for (kotlin.Pair row : rows) {
            String k = (String) row.getFirst();
            // Drawing stops once a baseline would fall within 20px of the panel bottom, so rows
            // that do not fit after the clamp are dropped rather than drawn outside it; in the y =
            // 300 example the last baseline, 976, still fits.
            String vRaw = (String) row.getSecond(); if (rowY > infoBottom - 20) break;
            c.drawText(k, 100, rowY, labelPaint);
            // Every value is redacted again before drawing and cut to 33 characters plus an
            // ellipsis when longer than 34, so it fits beside the labels at x = 310.
            String vSafe = redactSensitive(vRaw);
            if (vSafe.length() > 34) vSafe = vSafe.substring(0, 33) + "…";
            c.drawText(vSafe, 76 + 234, rowY, valuePaint);
            rowY += 62;
        }
        android.graphics.Paint foot = new android.graphics.Paint(1);
        foot.setColor(android.graphics.Color.parseColor("#778094"));
        foot.setTextSize(25f);
        StringBuilder sb5 = new StringBuilder();
        // The footer timestamp uses the device clock and default locale at render time.
        sb5.append("截图前可再核对以上字段 · 导出时间："); sb5.append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(new java.util.Date()));
        c.drawText(sb5.toString(), left, h - 68, foot); return bmp;
    }

    /** 描述信令状态：优先用 health.sigState，否则按 signalingStatus 文本匹配 */
    public static String describeSignaling(JSONObject obj) {
        // health.sigState takes priority; it is null only when there is no health object, and
        // becomes "" here so the switch can run.
        JSONObject hJson = obj.optJSONObject("health");
        String st = hJson != null ? hJson.optString("sigState") : null;
        if (st == null) st = "";
        switch (st) {
            case "ready": return "就绪";
            case "reconnecting": return "重连中";
            case "rateLimited": return "限流退避";
            case "unreachable": return "不可达";
            case "disabled": return "已关闭";
            default:
                // Without a recognized sigState, the free-text signalingStatus is matched by
                // keyword.
                String rawSig = obj.optString("signalingStatus", "");
                // The checks run in order, so a status containing both "失败" and "重连" reports
                // unreachable.
                if (kotlin.text.StringsKt.contains((CharSequence) rawSig, (CharSequence) "不可达", false) || kotlin.text.StringsKt.contains((CharSequence) rawSig, (CharSequence) "失败", false)) return "不可达";
                if (kotlin.text.StringsKt.contains((CharSequence) rawSig, (CharSequence) "限流", false)) return "限流退避";
                if (kotlin.text.StringsKt.contains((CharSequence) rawSig, (CharSequence) "重连", false)) return "重连中";
                if (kotlin.text.StringsKt.contains((CharSequence) rawSig, (CharSequence) "关闭", false) || kotlin.text.StringsKt.contains((CharSequence) rawSig, (CharSequence) "未配置", false)) return "已关闭";
                // Any non-empty status matching no keyword counts as ready; an empty status is
                // unknown.
                if (rawSig.length() > 0) return "就绪"; return "未知"; }
    }


    /** 把脱敏后的日志写入诊断缓存目录 */
    public static java.io.File writeRedactedLog(android.content.Context context, String rawLogs) {
        try {
            // mkdirs is called without checking its result, so a missing directory surfaces as the
            // FileOutputStream failure; the fixed file name means each call overwrites the
            // previous log.
            java.io.File dir = new java.io.File(context.getCacheDir(), "diagnostics");
            dir.mkdirs(); java.io.File file = new java.io.File(dir, "RemoRelay-脱敏诊断日志.txt");
            // Logs are redacted before anything is written, so raw text never reaches disk;
            // rawLogs must not be null.
            String safeContent = redactSensitive(rawLogs);
            java.nio.charset.Charset charset = kotlin.text.Charsets.UTF_8;
            java.io.FileOutputStream fos = new java.io.FileOutputStream(file);
            // If the write fails, closeFinally closes the stream with the original failure and
            // that failure is rethrown.
            try {
                streams.OutputStreams.writeText(fos, safeContent, charset);
            } catch (Throwable th) {
                try { throw th; }
                finally { kotlin.io.CloseableKt.closeFinally(fos, th); }
            }
            // On success the stream is closed here; a failure to close also reaches the outer
            // catch.
            fos.close();
            return file;
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException are rethrown unchanged; writing throw lets
            // the compiler treat the method as ending here.
            throw sneakyRethrow(thrown);
        }
    }

    /** 把求助卡 Bitmap 写入诊断缓存目录，存 PNG */
    public static java.io.File saveCardPng(android.content.Context context, android.graphics.Bitmap bmp) {
        try {
            String dir = "diagnostics";
            java.io.File dir2 = new java.io.File(context.getCacheDir(), dir); dir2.mkdirs();
            // The fixed name means a new card replaces the previous PNG.
            java.io.File fd = new java.io.File(dir2, "RemoRelay-诊断求助卡.png");
            java.io.FileOutputStream out = new java.io.FileOutputStream(fd);
            try {
                // PNG is lossless, and the result of compress is not checked, so a file is
                // returned even if encoding reports failure.
                bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            } catch (Throwable e) { try { throw e; } finally { kotlin.io.CloseableKt.closeFinally(out, e); } }
            out.close(); return fd;
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /** 原样抛出受检异常而不声明 throws */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites and the cast is erased, so the original
        // Throwable is thrown as-is and the method never returns.
        throw (T) thrown;
    }
}
