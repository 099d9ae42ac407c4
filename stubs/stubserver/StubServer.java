/*
 * Stand-in for the web services the app reaches by fixed address, none of which can be reached
 * here: the points service (geopoints.example), the shipment tracking pages (tracking.example),
 * geocoding (maps.googleapis.com) and the services list with its images (203.0.113.10). It listens
 * on 127.0.0.1 at the port given by the system property stub.port; the JVMs that run app code reach
 * it as their HTTP proxy, so the addresses in the code stay as they are. Every answer is computed
 * from the request and the data files in stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
	private static final String[] POINT_FIELDS = { "CodigoPoint", "Tipo", "NombrePoint", "DireccionGoogle", "DP",
			"IdPoblacion", "Latitud", "Longitud", "Telefono", "Horario24", "HorarioOF", "HorarioSA", "HorarioEN" };
	private static final double NEAR_KM = 30;
	private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
	private static HttpServer server;

	private final Path data;

	StubServer(Path data) {
		this.data = data;
	}

	/** Starts the server once; a port already taken by a running copy is left to it. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		int port = Integer.parseInt(System.getProperty("stub.port", "18080"));
		StubServer stub = new StubServer(Paths.get(System.getProperty("stub.data", "stubs/data")));
		ServerSocket relay;
		try {
			relay = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (RuntimeException e) {
				stub.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		relay(relay, server.getAddress());
	}

	/**
	 * The JVM's client sends typed text in the request line as raw UTF-8 bytes, and
	 * com.sun.net.httpserver refuses a line where such a byte reads as a control or space character,
	 * such as the A0 of "à" (400, URISyntaxException). So the port is held by this relay, which
	 * percent-escapes every non-ASCII byte on its way to the server; the query then decodes as UTF-8.
	 */
	private static void relay(ServerSocket relay, InetSocketAddress target) {
		daemon(() -> {
			try {
				while (true) {
					Socket client = relay.accept();
					Socket upstream = new Socket(target.getAddress(), target.getPort());
					daemon(() -> copy(client, upstream, true));
					daemon(() -> copy(upstream, client, false));
				}
			} catch (IOException e) {
				// the relay ends with its socket
			}
		});
	}

	/** Copies one direction of a connection until it ends, then closes both sides. */
	private static void copy(Socket from, Socket to, boolean escape) {
		try (from; to) {
			InputStream in = new BufferedInputStream(from.getInputStream());
			OutputStream out = new BufferedOutputStream(to.getOutputStream());
			for (int b; (b = in.read()) >= 0;) {
				if (escape && b >= 0x80) {
					out.write(String.format("%%%02X", b).getBytes(LATIN1));
				} else {
					out.write(b);
				}
				if (in.available() == 0) {
					out.flush();
				}
			}
		} catch (IOException e) {
			// the other direction has closed the connection
		}
	}

	private static void daemon(Runnable task) {
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
	}

	void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
				: ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		byte[] body = null;
		String type = "application/xml; charset=utf-8";
		if (host.startsWith("geopoints.") && path.equals("/GeoPointsService.svc/Points")) {
			body = utf8(pointsFeed(query));
		} else if (host.startsWith("geopoints.") && path.startsWith("/GeoPointsService.svc/Points(")) {
			String code = path.substring(path.indexOf('(') + 1, path.lastIndexOf(')')).replace("'", "");
			String entry = pointEntry(code);
			body = entry == null ? null : utf8(entry);
		} else if (host.startsWith("geopoints.") && path.equals("/GeoPointsService.svc/LocalizacionesCercaDe")) {
			body = utf8(nearFeed(coordinate(query.get("latitud")), coordinate(query.get("longitud"))));
		} else if (host.startsWith("tracking.") && path.equals("/xml/envio.asp")) {
			type = "text/xml; charset=iso-8859-1";
			body = envio(query.get("query")).getBytes(LATIN1);
		} else if (host.startsWith("tracking.") && path.equals("/xml/historico.asp")) {
			type = "text/xml; charset=iso-8859-1";
			body = historico(query.get("query")).getBytes(LATIN1);
		} else if (host.startsWith("maps.") && path.equals("/maps/api/geocode/xml")) {
			body = utf8(geocode(query.get("address")));
		} else if (path.equals("/services/servicios.php")) {
			body = utf8(servicios());
		} else if (path.startsWith("/services/img/") && path.endsWith(".png")) {
			type = "image/png";
			body = image(path.substring("/services/img/".length(), path.length() - 4));
		}
		if (body == null) {
			send(ex, 404, "text/plain", utf8("not found: " + ex.getRequestURI()));
		} else {
			send(ex, 200, type, body);
		}
	}

	void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- data

	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private List<Map<String, String>> points() throws IOException {
		List<Map<String, String>> points = new ArrayList<Map<String, String>>();
		for (String[] row : rows("points.tsv")) {
			Map<String, String> p = new LinkedHashMap<String, String>();
			for (int i = 0; i < POINT_FIELDS.length; i++) {
				p.put(POINT_FIELDS[i], row[i]);
			}
			points.add(p);
		}
		return points;
	}

	// ---------------------------------------------------------------- points service (OData)

	private static final Pattern INDEXOF = Pattern.compile("indexof\\((\\w+),'((?:[^']|'')*)'\\)\\s+ge\\s+0");

	String pointsFeed(Map<String, String> q) throws IOException {
		List<Map<String, String>> points = points();
		String filter = q.get("$filter");
		if (filter != null) {
			List<String[]> clauses = new ArrayList<String[]>();
			Matcher m = INDEXOF.matcher(filter);
			while (m.find()) {
				clauses.add(new String[] { m.group(1), m.group(2).replace("''", "'") });
			}
			// Only indexof(field,'text') ge 0 clauses are read, and whatever operators join them
			// are ignored: a point stays when any one clause matches, unlike OData, where clauses
			// joined by and must all hold.
			points.removeIf(p -> clauses.stream().noneMatch(c -> p.getOrDefault(c[0], "").contains(c[1])));
		}
		if (q.containsKey("$orderby")) {
			String field = q.get("$orderby").trim().split("\\s+")[0];
			// Sorting is always ascending: a desc after the field name is dropped, unlike OData,
			// which reverses the order for it.
			points.sort(Comparator.comparing(p -> p.getOrDefault(field, "")));
		}
		int total = points.size();
		int skip = q.containsKey("$skip") ? Integer.parseInt(q.get("$skip")) : 0;
		int top = q.containsKey("$top") ? Integer.parseInt(q.get("$top")) : total;
		points = points.subList(Math.min(skip, total), Math.min(total, skip + Math.max(top, 0)));
		String[] select = q.containsKey("$select") ? q.get("$select").split(",") : null;
		StringBuilder xml = feedStart();
		if ("allpages".equals(q.get("$inlinecount"))) {
			xml.append("<m:count>").append(total).append("</m:count>");
		}
		for (Map<String, String> p : points) {
			entry(xml, p, select);
		}
		return xml.append("</feed>").toString();
	}

	String pointEntry(String code) throws IOException {
		for (Map<String, String> p : points()) {
			if (p.get("CodigoPoint").equals(code)) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				xml.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"" + D + "\" xmlns:m=\"" + M + "\">");
				properties(xml, p, null);
				return xml.append("</entry>").toString();
			}
		}
		return null;
	}

	String nearFeed(double lat, double lon) throws IOException {
		List<Map<String, String>> near = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : points()) {
			if (km(lat, lon, p) <= NEAR_KM) {
				near.add(p);
			}
		}
		near.sort(Comparator.comparingDouble(p -> km(lat, lon, p)));
		String[] select = { "CodigoPoint", "Tipo", "NombrePoint", "DireccionGoogle", "DP", "Latitud", "Longitud" };
		StringBuilder xml = feedStart();
		for (Map<String, String> p : near) {
			entry(xml, p, select);
		}
		return xml.append("</feed>").toString();
	}

	private static double km(double lat, double lon, Map<String, String> p) {
		double lat2 = Math.toRadians(Double.parseDouble(p.get("Latitud")));
		double lat1 = Math.toRadians(lat);
		double dLon = Math.toRadians(Double.parseDouble(p.get("Longitud")) - lon);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The app sends coordinates as floats with a trailing f, such as 41.38f. */
	private static double coordinate(String value) {
		return Double.parseDouble(value.trim().replaceAll("[fF]$", ""));
	}

	private static final String D = "http://schemas.microsoft.com/ado/2007/08/dataservices";
	private static final String M = D + "/metadata";

	private static StringBuilder feedStart() {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"" + D + "\" xmlns:m=\"" + M + "\">");
	}

	private static void entry(StringBuilder xml, Map<String, String> p, String[] select) {
		xml.append("<entry>");
		properties(xml, p, select);
		xml.append("</entry>");
	}

	private static void properties(StringBuilder xml, Map<String, String> p, String[] select) {
		xml.append("<content type=\"application/xml\"><m:properties>");
		for (String field : POINT_FIELDS) {
			if (select == null || List.of(select).contains(field)) {
				xml.append("<d:").append(field).append('>').append(escape(p.get(field))).append("</d:").append(field).append('>');
			}
		}
		xml.append("</m:properties></content>");
	}

	// ---------------------------------------------------------------- tracking

	String envio(String numero) throws IOException {
		for (String[] e : rows("envios.tsv")) {
			if (e[0].equals(numero)) {
				return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><ENVIO><NUMERO_ALBARAN>" + escape(e[0])
						+ "</NUMERO_ALBARAN><FECHA>" + escape(e[1]) + "</FECHA><HORA>" + escape(e[2])
						+ "</HORA><ESTADO_ENVIO>" + escape(e[3]) + "</ESTADO_ENVIO><RECEPTOR_ENVIO>" + escape(e[4])
						+ "</RECEPTOR_ENVIO></ENVIO>";
			}
		}
		return noInfo(numero);
	}

	/** The history records alone, with no XML declaration or root: the app wraps them. */
	String historico(String numero) throws IOException {
		StringBuilder xml = new StringBuilder();
		for (String[] h : rows("historico.tsv")) {
			if (h[0].equals(numero)) {
				xml.append("<XML><FECHA>").append(escape(h[1])).append("</FECHA><HORA>").append(escape(h[2]))
						.append("</HORA><ESTADO_ENVIO>").append(escape(h[3])).append("</ESTADO_ENVIO><UBICACION>")
						.append(escape(h[4])).append("</UBICACION></XML>\n");
			}
		}
		return xml.length() > 0 ? xml.toString() : noInfo(numero);
	}

	private static String noInfo(String numero) {
		return "<NO_INFO>No hay información del envío " + escape(String.valueOf(numero)) + "</NO_INFO>";
	}

	// ---------------------------------------------------------------- geocoding

	/** Answers for the first part of the address, split at commas, that the list of places knows. */
	String geocode(String address) throws IOException {
		List<String[]> places = rows("places.tsv");
		// Each comma-separated part of the address is matched against a fixed list of places,
		// ignoring accents and case, in place of the real Geocoding API's lookup of the whole
		// address.
		for (String part : String.valueOf(address).split(",")) {
			for (String[] place : places) {
				if (plain(place[0]).equals(plain(part))) {
					// The answer holds one result with only a formatted address and a location,
					// unlike the Google Geocoding API, whose results also carry address
					// components, types and further fields.
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GeocodeResponse><status>OK</status><result>"
							+ "<formatted_address>" + escape(place[1]) + "</formatted_address><geometry><location><lat>"
							+ place[2] + "</lat><lng>" + place[3] + "</lng></location></geometry></result></GeocodeResponse>";
				}
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GeocodeResponse><status>ZERO_RESULTS</status></GeocodeResponse>";
	}

	private static String plain(String s) {
		return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	// ---------------------------------------------------------------- services list

	String servicios() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><servicios>");
		for (String[] s : rows("servicios.tsv")) {
			xml.append("<servicio><titulo>").append(escape(s[0])).append("</titulo><link>").append(escape(s[1]))
					.append("</link><imagen>http://203.0.113.10/services/img/").append(s[2])
					.append(".png</imagen><categoria>").append(escape(s[3])).append("</categoria></servicio>");
		}
		return xml.append("</servicios>").toString();
	}

	/** A square in the colour the services list gives that image. */
	byte[] image(String name) throws IOException {
		for (String[] s : rows("servicios.tsv")) {
			if (s[2].equals(name)) {
				BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.decode(s[4]).getRGB();
				for (int y = 0; y < 48; y++) {
					for (int x = 0; x < 48; x++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return out.toByteArray();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(decode(key), decode(value));
			}
		}
		return q;
	}

	/** Percent-decoding only: a plus sign stays a plus sign. */
	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
