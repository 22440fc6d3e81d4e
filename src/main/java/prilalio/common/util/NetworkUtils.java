/*
 * Checks whether the device has a connected active network and finds a local IPv4 address. The
 * other public methods are aliases or negations of these two.
 */
package prilalio.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Util class for checking the network connection and the local IPv4 address.
 *
 */
public final class NetworkUtils {

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as not connected. A
        // network that exists but is not yet connected also gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
                 netInterfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = netInterfaces.nextElement();
                for (Enumeration<InetAddress> ipAddresses = networkInterface.getInetAddresses();
                     ipAddresses.hasMoreElements(); ) {
                    InetAddress address = ipAddresses.nextElement();
                    // Returns the first non-loopback IPv4 address in interface order, so on a
                    // device with several interfaces the choice follows that order. IPv6 addresses
                    // are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // The empty string means no such address was found, or listing the interfaces threw
        // SocketException.
        return "";
    }

    public static String getIpAddress() {
        return getLocalIpAddress();
    }

}
