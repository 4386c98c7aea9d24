/*
 * Service and screen helpers: networkState builds the Wi-Fi/LAN payload that RelayNative.updateNetwork
 * takes (lanIPv4, boundInterface, globalIPv6s, gateway), and createBitmap draws a QR code.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {
    private Utils() {
    }

    /**
     * The interface of a Wi-Fi or Ethernet network known to ConnectivityManager is used (with its
     * default IPv4 gateway); without one, the first up, non-loopback interface holding a private
     * IPv4 address. Empty fields when nothing fits.
     */
    public static String networkState(Context context) {
        // Filled by the ConnectivityManager pass; gateway stays null unless that network has a
        // default IPv4 route, and then the key is left out of the payload.
        String iface = null;
        String gateway = null;
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (service instanceof ConnectivityManager) {
            ConnectivityManager cm = (ConnectivityManager) service;
            try {
                // Only the first Wi-Fi or Ethernet network that has capabilities, link properties
                // and an interface name is used; the break ends the loop there.
                for (Network network : cm.getAllNetworks()) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                    LinkProperties link = cm.getLinkProperties(network);
                    if (caps == null || link == null || link.getInterfaceName() == null
                            || !(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        continue;
                    }
                    iface = link.getInterfaceName();
                    for (RouteInfo route : link.getRoutes()) {
                        // When a network lists several default IPv4 routes, the last one read
                        // wins.
                        if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
                            gateway = route.getGateway().getHostAddress();
                        }
                    }
                    break;
                }
            } catch (Exception ignored) {
                // No permission or a dead network: fall back to the interface scan.
            }
        }
        String ipv4 = "";
        JSONArray ipv6s = new JSONArray();
        try {
            // A name from ConnectivityManager that NetworkInterface cannot find is dropped, so the
            // scan below picks the interface, while a gateway already found is kept.
            NetworkInterface chosen = iface != null ? NetworkInterface.getByName(iface) : null;
            if (chosen == null) {
                iface = null;
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isUp() || ni.isLoopback()) {
                        continue;
                    }
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        // Site-local IPv4 means 10/8, 172.16/12 or 192.168/16, so an interface
                        // with only public or link-local IPv4 addresses is skipped.
                        if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                            chosen = ni;
                            break;
                        }
                    }
                    if (chosen != null) {
                        break;
                    }
                }
            }
            if (chosen != null) {
                iface = chosen.getName();
                for (InetAddress address : Collections.list(chosen.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // Only the first non-loopback IPv4 address of the interface is reported.
                        if (ipv4.isEmpty() && !address.isLoopbackAddress()) {
                            ipv4 = address.getHostAddress();
                        }
                    } else if (address instanceof Inet6Address && isGlobal((Inet6Address) address)) {
                        String text = address.getHostAddress();
                        // A scoped form such as "2001:db8::5%wlan0" is cut at the % to
                        // "2001:db8::5".
                        int scope = text.indexOf('%');
                        ipv6s.put(scope >= 0 ? text.substring(0, scope) : text);
                    }
                }
            }
        } catch (Exception ignored) {
            // Interface enumeration failed: report what is known.
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("lanIPv4", ipv4);
            // Without an interface the field is an empty string rather than absent, like lanIPv4.
            payload.put("boundInterface", iface != null ? iface : "");
            payload.put("globalIPv6s", ipv6s);
            if (gateway != null) {
                payload.put("gateway", gateway);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return payload.toString();
    }

    /** Global unicast only: not loopback, link-local, site-local, multicast or ULA (fc00::/7). */
    private static boolean isGlobal(Inet6Address address) {
        // The last test masks off the low bit of the first byte, so both fc and fd prefixes count
        // as ULA: 0xfd & 0xfe gives 0xfc.
        return !address.isLoopbackAddress() && !address.isLinkLocalAddress() && !address.isSiteLocalAddress()
                && !address.isMulticastAddress() && !address.isAnyLocalAddress()
                && (address.getAddress()[0] & 0xfe) != 0xfc;
    }

    /** A size x size QR code of text, black modules on white; text too long for a QR code throws. */
    public static Bitmap createBitmap(String text, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module instead of the library's wider default border.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The code is scaled up to fill size x size where it fits; when size is smaller than
            // the code's own module count the matrix comes back larger, which is why the bitmap
            // takes the matrix's width and height.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            // A WriterException, such as for text too long to encode, surfaces as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One ARGB int per pixel in row-major order, at index y * width + x, the layout setPixels
        // reads with a stride of width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Opaque black for a set module, opaque white otherwise.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
