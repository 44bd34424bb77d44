package com.lansavel.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** The servlet container of the tests: Jetty on 127.0.0.1, and plain HTTP calls to it. */
public class TestHost {

	public static Server start(ServletContextHandler context) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static String base(Server server) {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Returns the status, a blank line, then the Location header and the body. */
	public static String call(String url, String post) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		// Jetty writes its error pages in ISO-8859-1 unless asked for another charset
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		if (post != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			conn.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; in != null && (b = in.read()) >= 0;)
			out.write(b);
		String location = conn.getHeaderField("Location");
		return status + "\n" + (location == null ? "" : location) + "\n" + out.toString("UTF-8");
	}
}
