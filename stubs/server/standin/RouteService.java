/*
 * Stand-in for the maps route service that LoadAndDrawPathAsyncTask asks for a path as KML, which
 * can't be had here. An HTTP server on loopback: a run sets the JVM's proxy settings
 * (http.proxyHost, http.proxyPort) to it, so the app's request for http://maps.google.com/maps
 * arrives here with its query. The answer is a path from saddr to daddr through points evenly
 * spaced between them, one for about every kilometre and a half of the straight line, at most 50;
 * a path from a point to itself is that single point.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;

public class RouteService {

	private final HttpServer server;

	public RouteService() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/maps", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sends the JVM's plain HTTP requests through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = Http.form(exchange.getRequestURI().getRawQuery());
		String saddr = query.get("saddr");
		String daddr = query.get("daddr");
		if (saddr == null || daddr == null || !"kml".equals(query.get("output"))) {
			Http.send(exchange, 400, "text/plain", "saddr, daddr and output=kml are needed");
			return;
		}
		double[] from = latLng(saddr);
		double[] to = latLng(daddr);
		double km = Math.hypot(to[0] - from[0], (to[1] - from[1]) * Math.cos(Math.toRadians(from[0]))) * 111.19;
		int steps = (int) Math.min(50, Math.ceil(km / 1.5));

		StringBuilder coordinates = new StringBuilder();
		for (int i = 0; i <= steps; i++) {
			if (i > 0)
				coordinates.append(' ');
			double t = steps == 0 ? 0 : (double) i / steps;
			coordinates.append(String.format(Locale.US, "%.6f,%.6f", from[1] + (to[1] - from[1]) * t, from[0] + (to[0] - from[0]) * t));
		}
		Http.send(exchange, 200, "application/vnd.google-earth.kml+xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document><Placemark><name>Rota</name>"
				+ "<GeometryCollection><LineString><coordinates>" + coordinates
				+ "</coordinates></LineString></GeometryCollection></Placemark></Document></kml>");
	}

	private static double[] latLng(String text) {
		String[] parts = text.split(",");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}
}
