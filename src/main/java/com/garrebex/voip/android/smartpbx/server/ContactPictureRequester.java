/*
 * Downloads a contact picture over GET and returns its bytes in a BinaryResponse, with rules that
 * depend on the service. When WpbUtil.isRenrakutorerukunService is true, image/jpeg is expected
 * and login credentials go in headers. Otherwise image/png is expected and no credentials are
 * added. The URL is the host, then a slash if the host lacks one, then pictureId. execute attaches
 * the persistent cookie store and tags failures with GET_IMAGE.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

import app.ssl.BaseHttpResponse;
import app.ssl.BinaryResponse;
import app.log2.Logger;
import com.garrebex.voip.android.client.http.PersistentCookieStore;

/**
 * プロフィール画像のリクエストクライアント。
 * 
 */
public class ContactPictureRequester extends AbstractWpbHttpClient {

	public ContactPictureRequester(final Context context,
			final String pictureId) {
		// No initial cookies are passed; stored cookies are attached in execute.
		super(context, null);

		this.pictureId = pictureId;
	}

	/**
	 * Appended as is after the host, so characters that java.net.URI rejects make getUri throw
	 * EC9010.
	 */
	private String pictureId;

	/**
	 * レスポンスの本体を取得して返す。
	 * 
	 * @param contentType
	 *            Content-Type
	 * @param entity
	 *            Http レスポンスのボディ
	 * @return コンテンツボディをバイト列にした結果。
	 */
	private BaseHttpResponse readBody(final String contentType,
			final HttpEntity entity) {
		InputStream is = null;
		try {
			is = entity.getContent();
		} catch (IOException e) {
			// A failure to obtain the stream gives EC9024 and leaves nothing to close.
			throw new WpbException(WpbException.ErrorCode.EC9024,
					"Failed to getContent().", e);
		}
		final BufferedInputStream bis = new BufferedInputStream(is);
		final byte[] readBytes = new byte[1024];
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Copies the body in chunks of up to 1024 bytes; 3000 bytes, for example, arrive as
			// 1024, 1024 and 952. The whole image is buffered in memory.
			for (int readBufSize; (readBufSize = bis.read(readBytes)) != -1;) {
				baos.write(readBytes, 0, readBufSize);
			}
			baos.flush();
			return new BinaryResponse(contentType, baos.toByteArray());
		} catch (IOException e) {
			throw new WpbException(WpbException.ErrorCode.EC9024,
					"Failed to read InputStream.", e);
		} finally {
			// The entity stream is closed whether copying succeeded or threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
			try {
				baos.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	@Override
	public BaseHttpResponse execute() {
		try {
			// Uses the same cookie file name as the other requesters in this package, without
			// clearing cookies first.
			setCookieStore2(new PersistentCookieStore(getContext(), "wpb_cookie.dat"));
			return super.execute();
		} catch (WpbException e) {
			e.setOperation(WpbException.Operation.GET_IMAGE);
			throw e;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see AbstractWpbHttpClient#parseResponse
	 * (java.lang.String, org.apache.http.HttpEntity)
	 */
	@Override
	protected BaseHttpResponse parseResponse(final String contentType,
			final HttpEntity entity) {
		return readBody(contentType, entity);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see AbstractWpbHttpClient#isAcceptedContentType
	 * (java.lang.String)
	 */
	@Override
	protected boolean isAcceptedContentType(String contentType) {
		if (contentType == null || contentType.length() == 0) {
			return false;
		}
		final String checkType = contentType.trim();
		Logger.d("ContactPictureRequester", "validateContentType : " + checkType);
		// The accepted prefix depends on the service: image/jpeg when isRenrakutorerukunService is
		// true, image/png otherwise. The check is case-sensitive and ignores any parameters after
		// the type.
		final boolean result = checkType.startsWith(WpbUtil.isRenrakutorerukunService(getContext()) ? "image/jpeg" : "image/png");
		return result;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see AbstractWpbHttpClient#
	 * addNoCacheHeader(org.apache.http.client.methods.HttpRequestBase)
	 */
	@Override
	protected void addNoCacheHeader(HttpRequestBase request) {
		super.addNoCacheHeader(request);
		// Credentials are sent only for that service.
		if (WpbUtil.isRenrakutorerukunService(getContext())) {
			// ログインIDとパスワードをヘッダーに付与する。
			request.addHeader("Application-Loginid", getLoginId());
			request.addHeader("Application-Password", getPassword());
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see AbstractWpbHttpClient#
	 * createRequest()
	 */
	@Override
	protected HttpRequestBase createRequest() {
		return new HttpGet(getUri());
	}

	@Override
	protected Integer getTimeoutSeconds() {
		// The timeout comes from the same preference getter as the other picture requester uses.
		return WpbUtil.getIntPrefG3(getContext());
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see AbstractWpbHttpClient#getUri()
	 */
	@Override
	protected URI getUri() {
		final StringBuilder builder = new StringBuilder();
		builder.append(isHttpsEnabled() ? "https://" : "http://");
		builder.append(getHost());
		// A separating slash is added only if the host lacks one; host h and pictureId p/1.png,
		// for example, give h/p/1.png after the scheme.
		if (builder.charAt(builder.length() - 1) != '/') {
			builder.append('/');
		}
		builder.append("");
		builder.append(pictureId);

		Logger.d("ContactPictureRequester", "getRequestUri : "
				+ builder.toString());

		try {
			return new URI(builder.toString());
		} catch (URISyntaxException e) {
			throw new WpbException(WpbException.ErrorCode.EC9010,
					"Failed to parse URI(" + builder + ")", e);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see AbstractWpbHttpClient#configureRequest
	 * (org.apache.http.client.methods.HttpRequestBase)
	 */
	@Override
	protected void configureRequest(final HttpRequestBase request) {
	}

}
