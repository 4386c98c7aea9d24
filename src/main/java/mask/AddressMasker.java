/*
 * Replacement function for DiagnosticText.redactSensitive's address patterns. Mode 2 takes a
 * dotted-quad match: a real IPv4 address is shortened like DiagnosticText.maskIpv4 (10.x, 172.16-31.x
 * and 192.168.x keep three parts, e.g. 192.168.1.*, public ones two, e.g. 8.8.*.*), while a quad with
 * a part above 255 (a version number, say) is left as it is. Mode 3 takes an IPv6-like run: when it
 * is an IPv6 address (it has "::" or eight groups) only its first group is kept, e.g.
 * [2408:8207:1:2::5%wlan0] becomes [2408:*], with the zone dropped; other runs such as times
 * (12:34:56), MAC addresses or plain hex numbers stay unchanged.
 */
package mask;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

public final class AddressMasker implements Function1<MatchResult, CharSequence> {
    public final int mode;

    public AddressMasker(int mode) {
        this.mode = mode;
    }

    @Override
    public CharSequence invoke(MatchResult match) {
        String found = match.getValue();
        return mode == 2 ? maskIpv4(match, found) : maskIpv6(found);
    }

    private static String maskIpv4(MatchResult match, String found) {
        for (int g = 1; g <= 4; g++) {
            if (Integer.parseInt(match.getGroupValues().get(g)) > 255) return found;
        }
        return app.diagnostic.DiagnosticText.maskIpv4(found);
    }

    private static String maskIpv6(String found) {
        boolean open = found.startsWith("[");
        boolean close = found.endsWith("]");
        String addr = found.substring(open ? 1 : 0, found.length() - (close ? 1 : 0));
        int zone = addr.indexOf('%');
        if (zone >= 0) addr = addr.substring(0, zone);
        int colons = 0;
        for (int i = 0; i < addr.length(); i++) {
            if (addr.charAt(i) == ':') colons++;
        }
        boolean ipv6 = addr.contains("::") ? colons <= 7 && addr.indexOf("::") == addr.lastIndexOf("::") : colons == 7;
        if (!ipv6) return found;
        String head = addr.substring(0, addr.indexOf(':'));
        String masked = head.isEmpty() ? "::*" : head + ":*";
        return (open ? "[" : "") + masked + (close ? "]" : "");
    }
}
