/*
 * Builds a multipart/form-data POST by hand: each PostParameter becomes a text part, then the file
 * is streamed as one part, and a closing boundary ends the body. A status other than 200 or any
 * I/O failure becomes SystemException. Otherwise the whole response body is read into memory and
 * decoded as UTF-8 into a Response. Once opened, the connection is disconnected in finally.
 */
package com.dalbelia.https.internet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Blocking multipart/form-data uploads over HttpURLConnection; call it off the main thread.
 */
public class HttpClient
{
	private static final int TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";

	public Response multPartURL(String fileParamName, String url, PostParameter[] params, File file) throws SystemException
	{
		// The server splits the body at this boundary, so it must not occur inside any part's
		// content.
		String boundary = "----Boundary" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			for (PostParameter param : params)
			{
				// Each text part is --boundary, a Content-Disposition header naming the part, a
				// blank line, then the value and CRLF; for accessToken "x" the value line is just
				// x.
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.name + "\"\r\n\r\n"
						+ param.value + "\r\n");
			}
			// Guesses from the extension, for example photo.jpg gives image/jpeg; an unknown
			// extension gives null, and the part is sent as application/octet-stream.
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileParamName + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: "
					+ (contentType == null ? "application/octet-stream" : contentType) + "\r\n\r\n");
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			// The leading CRLF ends the file bytes, and the trailing -- marks this boundary as the
			// last.
			write(out, "\r\n--" + boundary + "--\r\n");
			out.close();

			int code = connection.getResponseCode();
			// Only 200 counts as success; any other code, even another 2xx, throws.
			if (code != HttpURLConnection.HTTP_OK)
			{
				throw new SystemException("upload failed with HTTP " + code);
			}
			InputStream body = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			copy(body, buffer);
			body.close();
			return new Response(buffer.toString(CHARSET));
		} catch (IOException e)
		{
			throw new SystemException(e);
		} finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	private static void write(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes(CHARSET));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		// Copies in 8 KB chunks until read returns -1, so a large file is never held in memory
		// whole.
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, length);
		}
	}
}
