/*
 * Stand-in for the IP-information web service that IpLookupTask asks: a loopback HTTP server that
 * answers /service/getIpInfo.php?ip= from a small table of IPv4 ranges. start() points the JVM's
 * http.proxyHost/http.proxyPort at it, so the URL in the code stays as it is.
 */
package com.obretor.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class IpInfoServer {

    /** first address, last address, country, region, city */
    private static final String[][] RANGES = {
            {"1.0.1.0", "1.0.3.255", "China", "Fujian", "Fuzhou"},
            {"1.0.8.0", "1.0.15.255", "China", "Guangdong", "Guangzhou"},
            {"1.1.1.0", "1.1.1.255", "Australia", "Queensland", "Brisbane"},
    };

    private HttpServer server;

    public int requests;

    private static long toNumber(String ip) {
        long number = 0;
        for (String part : ip.split("\\.")) {
            number = number * 256 + Integer.parseInt(part);
        }
        return number;
    }

    static String answer(String ip) {
        try {
            long number = toNumber(ip);
            for (String[] range : RANGES) {
                if (number >= toNumber(range[0]) && number <= toNumber(range[1])) {
                    return "{\"code\":0,\"data\":{\"ip\":\"" + ip + "\",\"country\":\"" + range[2]
                            + "\",\"region\":\"" + range[3] + "\",\"city\":\"" + range[4] + "\"}}";
                }
            }
        } catch (NumberFormatException e) {
            // not an address: answered below
        }
        return "{\"code\":1,\"data\":\"invalid ip.\"}";
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service/getIpInfo.php", exchange -> {
            requests++;
            String query = exchange.getRequestURI().getQuery();
            String ip = query != null && query.startsWith("ip=") ? query.substring(3) : "";
            byte[] body = answer(ip).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
