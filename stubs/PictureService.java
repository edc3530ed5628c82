// Stand-in for the picture service that the photos client asks for an account's picture. Run with
// `java PictureService.java [port]` (default 8089). It answers GET /data/entry/api/user/NAME with
// an Atom user entry for NAME whose gphoto:thumbnail points at /thumbnail/NAME.png, a blank
// placeholder picture that it also serves.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Serves both paths from one loopback HTTP server, replying 200 through send without checking the
 * request method. Every path under /thumbnail/ gets the same freshly drawn 64x64 all-black PNG,
 * whatever name it carries.
 */
public class PictureService {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://127.0.0.1:" + port;
		server.createContext("/data/entry/api/user/", exchange -> {
			String user = exchange.getRequestURI().getPath().substring("/data/entry/api/user/".length());
			String entry = "<?xml version='1.0' encoding='UTF-8'?>"
					+ "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'>"
					+ "<id>" + base + "/data/entry/api/user/" + user + "</id>"
					+ "<updated>2026-01-01T00:00:00.000Z</updated>"
					+ "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#user'/>"
					+ "<title type='text'>" + user + "</title>"
					+ "<gphoto:user>" + user + "</gphoto:user>"
					+ "<gphoto:thumbnail>" + base + "/thumbnail/" + user + ".png</gphoto:thumbnail>"
					+ "</entry>";
			send(exchange, "application/atom+xml; charset=UTF-8", entry.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/thumbnail/", exchange -> {
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
			send(exchange, "image/png", picture.toByteArray());
		});
		server.start();
		System.out.println("Picture service stand-in on " + base);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
