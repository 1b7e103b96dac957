package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the dealer portal, which is not part of this build: a small working replacement on
 * 127.0.0.1:80 (the hosts file in stubs/ points the portal and notice hosts here). It keeps each
 * payment record with the Cookie it came with and answers a receipt made from it, hands out the
 * notices queued for a phone once, and serves a picture for sharing at /pic.jpg.
 */
public class Portal {
	public static final String PAYMENT = "/batch1.1/index.php/Home/Pay/payment.html";
	public static final String NOTICES = "/batch1.1/index.php/Home/User/tSendInfomation/phone/";

	/** Payment records as their form fields, with the request's cookie under "Cookie". */
	public final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Notices waiting for each phone. */
	public final Map<String, List<String>> notices = Collections.synchronizedMap(new HashMap<String, List<String>>());

	private final HttpServer server;

	public Portal() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void queue(String phone, String notice) {
		synchronized (notices) {
			if (!notices.containsKey(phone)) {
				notices.put(phone, new ArrayList<String>());
			}
			notices.get(phone).add(notice);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals(PAYMENT) && "POST".equals(exchange.getRequestMethod())) {
			Map<String, String> record = PayServer.form(exchange);
			record.put("Cookie", exchange.getRequestHeaders().getFirst("Cookie"));
			records.add(record);
			PayServer.reply(exchange, 200, "text/html", "<html><body><h1>支付结果</h1><p>订单号：" + record.get("orderID")
					+ "</p><p>流水号：" + record.get("transID") + "</p><p>金额：" + record.get("amount")
					+ "</p><p>结果：" + record.get("result") + "</p></body></html>");
		} else if (path.startsWith(NOTICES)) {
			List<String> waiting = notices.remove(path.substring(NOTICES.length()));
			JSONObject answer = new JSONObject();
			try {
				answer.put("status", "OK").put("info", new JSONArray(waiting == null ? new ArrayList<String>() : waiting));
			} catch (Exception e) {
				throw new IOException(e);
			}
			PayServer.reply(exchange, 200, "application/json", answer.toString());
		} else if (path.equals("/pic.jpg")) {
			BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0x1e5aa8));
			g.fillRect(0, 0, 300, 200);
			g.dispose();
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpg);
			PayServer.reply(exchange, 200, "image/jpeg", jpg.toByteArray());
		} else {
			PayServer.reply(exchange, 404, "text/plain", "not found");
		}
	}
}
