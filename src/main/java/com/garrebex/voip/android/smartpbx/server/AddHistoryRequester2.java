/*
 * Sends a call-history entry to the server as a form-encoded POST and parses the XML reply with
 * AddHistoryParser. The body carries a single parameter, json, whose value is read from
 * getHeaders(). Both the target path and whether a Set-Cookie header is required depend on
 * WpbUtil.isRenrakutorerukunService. execute attaches the persistent cookie store and clears
 * cookies before delegating to the inherited flow, and it tags any WpbException that leaves it
 * with the ADD_HISTORY operation.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

import app.calling.CommonUtil;
import app.ssl.BaseHttpClient;
import app.ssl.BaseHttpResponse;
import app.log2.Logger;
import com.garrebex.voip.android.client.http.PersistentCookieStore;

/**
 * 通話履歴追加リクエスト。
 *
 */
public class AddHistoryRequester2 extends AbstractWpbHttpClient {

	protected List<NameValuePair> buildParams() {
		// Exactly one parameter is sent; for example, a json value of {"a":1} is encoded by
		// configureRequest as json=%7B%22a%22%3A1%7D.
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("json", getHeaders().get("json")));
		return params;
	}

	public AddHistoryRequester2(final Context context, final HashMap<String, String> cookies) {
		super(context, cookies);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see AbstractWpbHttpClient#execute()
	 */
	@Override
	public BaseHttpResponse execute() {
		try {
			// Uses the same cookie file name as the picture requesters in this package.
			setCookieStore2(new PersistentCookieStore(getContext(), "wpb_cookie.dat"));
			
			// addHistoryの場合、リクエストの前に一回クッキーを初期化する。
			clearCookies();
			
			return super.execute();
		} catch (WpbException e) {
			// The operation is attached before rethrowing so handlers can tell which request
			// failed.
			e.setOperation(WpbException.Operation.ADD_HISTORY);
			throw e;
		}
	}

	@Override
	protected BaseHttpResponse parseResponse(final String contentType,
			final HttpEntity entity) {
		InputStream inputStream = null;
		try {
			// The stream is closed in finally whether parsing succeeds or throws.
			inputStream = entity.getContent();
			final AddHistoryParser parser = new AddHistoryParser();
			return parser.parse(
					inputStream, contentType,
					CommonUtil.parseCharset(contentType));
		} catch (IllegalStateException e) {
			// Failures map to codes: an unavailable stream or an I/O error gives EC9000, and
			// malformed XML gives EC9071; WpbExceptions from validateRoot pass through unchanged.
			throw new WpbException(WpbException.ErrorCode.EC9000,
					"Failed to getContent().", e);
		} catch (IOException e) {
			throw new WpbException(WpbException.ErrorCode.EC9000,
					"Failed to getContent() or parse xml.", e);
		} catch (XmlPullParserException e) {
			throw new WpbException(WpbException.ErrorCode.EC9071,
					"Failed to parse xml.", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore.
				}
			}
		}
	}

	@Override
	protected boolean isAcceptedContentType(final String contentType) {
		if (contentType == null || contentType.length() == 0) {
			return false;
		}
		// Only the prefix is checked after trimming, so text/xml; charset=UTF-8 passes, while
		// TEXT/XML or application/xml do not.
		final String checkType = contentType.trim();
		final boolean result = checkType.startsWith("text/xml");
		return result;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see AbstractWpbHttpClient#addNoCacheHeader(org.apache.http.
	 * client.methods.HttpRequestBase)
	 */
	@Override
	protected void addNoCacheHeader(HttpRequestBase request) {
		// Login credentials are added as request headers after the base no-cache headers.
		super.addNoCacheHeader(request);
		
		// ログインIDとパスワードをヘッダーに付与する。
		request.addHeader("Application-Loginid", getLoginId());
		request.addHeader("Application-Password", getPassword());
	}

	@Override
	protected HttpRequestBase createRequest() {
		// configureRequest casts the request to HttpPost to set the body, so this must stay a
		// POST.
		return new HttpPost(getUri());
	}

	@Override
	protected Integer getTimeoutSeconds() {
		return WpbUtil.getIntPrefM4(getContext());
	}

	@Override
	protected URI getUri() {
		final StringBuilder builder = new StringBuilder();
		builder.append(isHttpsEnabled() ? "https://" : "http://");
		builder.append(getHost());
		// A slash is added only when the host does not already end with one, so hosts h and h/
		// both give h/ followed by the path.
		if (builder.charAt(builder.length() - 1) != '/') {
			builder.append('/');
		}
		// The service flag chooses between the two endpoint paths.
		if (WpbUtil.isRenrakutorerukunService(getContext())) {
			builder.append("api/spbx/v1/callhistory");
		} else {
			builder.append("api/050pfB/addHistory.do");
		}

		Logger.d("AddHistoryRequester", "getRequestUri : "
				+ builder.toString());

		try {
			return new URI(builder.toString());
		} catch (URISyntaxException e) {
			throw new WpbException(WpbException.ErrorCode.EC9010,
					"Failed to parse URI(" + builder + ")", e);
		}
	}

	@Override
	protected void configureRequest(final HttpRequestBase request) {

		try {
			// Parameters are URL-encoded as UTF-8 and sent as the body with a matching form
			// Content-Type.
			final String param = URLEncodedUtils.format(buildParams(), "UTF-8");
			Logger.i("AddHistoryRequester", "parameter=[" + param + "]");
			final StringEntity entity = new StringEntity(param, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			((HttpPost) request).setEntity(entity);
		} catch (UnsupportedCharsetException e) {
			throw new WpbException(WpbException.ErrorCode.EC9000,
					"Failed to set form parameters to body.");
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// The cancelled flag is set after the base handling.
		setCancelled(true);
		return;
	}

	@Override
	protected BaseHttpClient.ResponseStatus checkResponse(HttpResponse response, boolean isUnSecure) {
		BaseHttpClient.ResponseStatus status = super.checkResponse(response, isUnSecure);
		
		// Outside the Renrakutorerukun service, a successful reply with no Set-Cookie header is
		// reported as NO_COOKIE. Other statuses, and all replies for that service, keep the base
		// status.
		if (status == BaseHttpClient.ResponseStatus.OK && !WpbUtil.isRenrakutorerukunService(getContext())) {
            Header[] cookieHeaders = response.getHeaders("Set-Cookie");

            if (cookieHeaders == null || cookieHeaders.length == 0) {
            	return BaseHttpClient.ResponseStatus.NO_COOKIE;
            }
		}
		
		return status;
	}
}
