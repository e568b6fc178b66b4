/*
 * Sends one JSON POST over HttpURLConnection and returns the response body as a UTF-8 string,
 * whatever the status.
 */
package draritor.va.core.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts JSON to the payment gateway and returns the body of its answer. */
public class PushAPI {

	public String sendPostApiJson(String url, String json) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits; for status 400 and above the error stream
		// is read, so the body comes back instead of getInputStream throwing.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		} finally {
			// Being in finally, the stream is closed and the connection dropped even when a read
			// fails.
			in.close();
			connection.disconnect();
		}
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}
}
