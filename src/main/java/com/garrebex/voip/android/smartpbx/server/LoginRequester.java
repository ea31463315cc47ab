/*
 * Sends a login as a form-encoded HTTP POST built on AbstractWpbHttpClient, then reads the XML
 * reply with LoginInfoParser and validates it. Most settings (host, login id, password, SSL and
 * HTTPS flags) come from the params map first and fall back to stored WpbUtil settings when an
 * entry is missing. The accountLogin flag chooses both the id field name and the URL path, so
 * setAccountLogin has to be called before execute. Any WpbException thrown during the request is
 * tagged with the LOGIN operation.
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

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

import app.ssl.BaseHttpResponse;
import app.log2.Logger;
import app.calling.CommonUtil;

public class LoginRequester extends AbstractWpbHttpClient
{

    /**
     * Defaults to false, which means the "loginId" field and the "api/login.do" path; true means
     * "accountId" and "api/spbx/v1/login/".
     */
    private boolean accountLogin;

    public LoginRequester( Context context, HashMap<String, String> params )
    {
        super( context, params );
    }


    /**
     * Executes the login request; failures are tagged with the LOGIN operation.
     */
    @Override
    public BaseHttpResponse execute()
        throws WpbException
    {
        try
        {
            // prepare
            checkConfigured();

            // execute
            BaseHttpResponse basicResponse = super.execute();

            return basicResponse;
        }
        catch ( WpbException e )
        {
            // Only WpbException is tagged before being rethrown, which lets callers tell a login
            // failure from other requests; other exceptions pass through untouched.
            e.setOperation( WpbException.Operation.LOGIN );
            throw e;
        }
    }

    @Override
    protected String getHost()
    {
        // A "url" entry in the params overrides the stored phonebook server URL.
        String url = getParams().get("url");
        if ( url == null)
        {
            url = WpbUtil.getPhonebookServerUrl( getContext() );
        }
        return url;
    }

    @Override
    protected String getPassword()
    {
        // A "password" entry wins; otherwise the value comes from WpbUtil.getPhonebookUsername.
        String password = getParams().get("password");
        if ( password == null)
        {
            password = WpbUtil.getPhonebookUsername( getContext() );
        }
        return password;
    }

    @Override
    protected String getLoginId()
    {
        
        String username;
    
        if ( isAccountLogin() )
        {
            username = "accountId";
        }
        else
        {
            username = "loginId";
        }

        Logger.debug( "LoginRequester", "getUsername : " + username );

        // The map key follows the login mode. getFormParams reads the map directly, without this
        // fallback.
        String loginId = getParams().get(username);
        if ( loginId == null)
        {
            loginId = WpbUtil.getPhonebookAccount( getContext() );
        }
        return loginId;
    }

    @Override
    protected BaseHttpResponse parseResponse( String contentType, HttpEntity entity )
        throws WpbException
    {
        
        // parse a xml
        InputStream in = null;

        LoginInfoParser parser = new LoginInfoParser();
        LoginInfoParser.LoginContent content = null;

        try
        {
            in = entity.getContent();
            // The charset is taken from the Content-Type header so the parser decodes the body
            // correctly.
            content = parser.parse( in, contentType, CommonUtil.parseCharset( contentType ) );
        }
        
        catch ( IllegalStateException e )
        {
            // Both IllegalStateException and IOException map to EC9000, while XML syntax errors
            // map to EC9025.
            throw new WpbException( WpbException.ErrorCode.EC9000, "Failed to getContent().", e );
        }
        catch ( IOException e )
        {
            throw new WpbException( WpbException.ErrorCode.EC9000, "Failed to getContent() or parse xml.", e );
        }
        catch ( XmlPullParserException e )
        {
            throw new WpbException( WpbException.ErrorCode.EC9025, "Failed to parse xml.", e );
        }
        finally
        {
            // The stream is closed even when parsing fails; an error on close is ignored.
            if ( in != null )
            {
                try
                {
                    in.close();
                }
                catch ( IOException e )
                {

                }
            }
        }

        // validate response
        content.validate();

        return content;
    }

    @Override
    protected boolean isSslEnabled()
    {
        // An "is_uno_mode_enabled" entry counts as true only when it is exactly "true"; without
        // the entry the stored flag is used.
        String uno = getParams().get("is_uno_mode_enabled");
        if (uno == null)
        {
            return WpbUtil.isPhonebookFlagG( getContext() );
        }
       
        return uno.equals( Boolean.TRUE.toString() );
    }
    
    @Override
    protected boolean isAcceptedContentType( String contentType )
    {

        // Only a value that starts with "text/xml" after trimming is accepted: "text/xml;
        // charset=UTF-8" passes, while "application/xml", null and "" do not.
        if ( contentType != null && contentType.length() != 0 )
        {
            return contentType.trim().startsWith("text/xml");
        }

        return false;
    }
    
    protected List<NameValuePair> getFormParams()
    {
        // Holds the real password and is used only for the request body.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        if ( isAccountLogin() )
        {
            params.add( new BasicNameValuePair( "accountId", getParams().get("accountId")) );
        }
        else
        {
            params.add( new BasicNameValuePair( "loginId", getParams().get("loginId")) );
            
        }
        
        params.add( new BasicNameValuePair( "password", getParams().get("password")) );
        
        
        
        return params ;
    }
    
    /**
     * Form parameters with the password masked, for logging.
     */
    protected List<NameValuePair> getMaskedFormParams()
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        if ( isAccountLogin() )
        {
            params.add( new BasicNameValuePair( "accountId", getParams().get("accountId")) );
        }
        else
        {
            params.add( new BasicNameValuePair( "loginId", getParams().get("loginId")) );
            
        }
        
        // The same fields with the password replaced, so the value that gets logged never contains
        // it.
        params.add( new BasicNameValuePair( "password", "xxxxx" ) );
    
      
        return params ;
    }
    
    /**
     * Is account login.
     *
     * @return true, if is account login
     */
    public boolean isAccountLogin()
    {
        return accountLogin;
    }
    
    /**
     * Sets account login.
     */
    public void setAccountLogin( boolean accountLogin )
    {
        this.accountLogin = accountLogin;
    }

    @Override
    protected HttpRequestBase createRequest()
        throws WpbException
    {
        // A POST to getUri; configureRequest later casts the request back to HttpPost.
        return new HttpPost(getUri());
    }
    
    @Override
    protected Integer getTimeoutSeconds()
    {
        // The stored timeout, in seconds.
        return WpbUtil.getIntPrefH3( getContext() );
    }

    @Override
    protected URI getUri()
        throws WpbException
    {

        StringBuilder requestUri = new StringBuilder();
        requestUri.append(isHttpsEnabled() ? "https://" : "http://").append( getHost());
        // A slash is added only when the host lacks one, so the hosts "h" and "h/" both lead to
        // "h/api/login.do".
        if ( requestUri.charAt( requestUri.length()-1 ) != '/' )
        {
            requestUri.append( "/" );
        }
        requestUri.append( isAccountLogin() ? "api/spbx/v1/login/" : "api/login.do");

        Logger.debug( "LoginRequester", "getRequestUri : " + requestUri.toString() );

        // Build URI
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append( requestUri.toString() );
       
        try
        {
            return new URI(stringBuilder.toString());
        } 
        catch ( URISyntaxException e )
        {
            // A URI syntax error becomes EC9010, with the rejected string in the message.
            throw new WpbException(WpbException.ErrorCode.EC9010, "Failed to parse URI(" + stringBuilder + ")", e );
        }
    }
  
  
    @Override
    protected boolean isHttpsEnabled()
    {
        
        // An "is_secure" entry counts as true only when it is exactly "true"; without it the
        // stored feature flag decides between https and http.
        String isEnabled = getParams().get("is_secure");
        if (isEnabled == null)
        {
            return WpbUtil.isWpbFeatureEnabled( getContext() );
        }
        
        return isEnabled.equals( Boolean.TRUE.toString() );
    }

    @Override
    protected void configureRequest( HttpRequestBase httpRequest )
        throws WpbException
    {
        try
        {
            // The fields are URL-encoded as UTF-8 for the request body, and only the masked copy
            // is logged.
            String encoded = URLEncodedUtils.format( getFormParams(), "UTF-8" );
            Logger.info("LoginRequester", "parameter=[" + URLEncodedUtils.format( getMaskedFormParams(), "UTF-8" ) + "]");
            StringEntity stringEntity = new StringEntity( encoded, "UTF-8" );
            stringEntity.setContentType( "application/x-www-form-urlencoded; charset=UTF-8" );
            ((HttpPost)httpRequest).setEntity(stringEntity);
        }
        catch ( UnsupportedCharsetException e )
        {
            // An unsupported charset becomes EC9000.
            throw new WpbException(WpbException.ErrorCode.EC9000, "Failed to set form parameters to body." );
        }
    }
 
}
