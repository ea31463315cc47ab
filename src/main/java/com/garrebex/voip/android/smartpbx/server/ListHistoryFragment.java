/*
 * Shows call history in a WebView and starts the history request when the fragment's arguments ask
 * for it. onCreateView inflates the layout and switches off a resolver taken from the application
 * globals. If inflation fails, it sets exceptionFlag, switches the resolver back on and reports
 * through onCallRecorded; the flag then makes onViewCreated and startLoading return early.
 * onViewCreated attaches the inner client, which opens some URL schemes in other apps, shows a
 * progress view while a page loads and stops any load that runs past a timeout.
 */
package com.garrebex.voip.android.smartpbx.server;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrebex.voip.android.smartpbx.R;
import com.altaria.android.ims.call.SpitzApplication;

import app.call.resources.CallServiceResolver;
import app.log2.Logger;

import java.util.Locale;

public class ListHistoryFragment extends Fragment
{

    /**
     * Passes the WebView and the error view to CustomErrorViewClient, then adds a load timeout
     * tied to onPageStarted and onPageFinished.
     */
    private class ListHistoryWebViewClient extends CustomErrorViewClient
    {

        /**
         * Bound to the main looper, so the timeout task runs on the UI thread, where WebView calls
         * have to be made.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        // Stops a page load that did not finish in time and shows the error view
        Runnable stopLoadingTask = new Runnable() 
        {
            @Override
            public void run()
            {
                // webView is set only in onPageStarted, so it stays null until a load has started.
                if (webView != null)
                {
 
                    webView.stopLoading();
                    // showErrorView is inherited from CustomErrorViewClient; it replaces a stalled
                    // page with the error view.
                    showErrorView();
                }
            }
        };

        /**
         * The WebView last passed to onPageStarted, which the timeout task reads. It is separate
         * from the fragment's own webView field.
         */
        WebView webView;
        
        /**
         * web view client for history
         * @param webView
         * @param webViewError
         */
        public ListHistoryWebViewClient(WebView webView, WebView webViewError)
        {
            super(webView, webViewError);
            
        }
        

        /**
         * Older overload that receives a plain string. The URL is lowercased before the prefix
         * test, so "TEL:123" matches "tel:". Returning true tells the WebView the app handled the
         * link, and false lets the WebView load it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {

            Logger.debug(TAG, "shouldOverrideUrlLoading: url=[" + url + "]" );

            if ( url.toLowerCase( Locale.US ).startsWith( "mailto:" ) || url.toLowerCase( Locale.US ).startsWith( "tel:" ) || url.toLowerCase( Locale.US ).startsWith( "market://" ) || url.toLowerCase( Locale.US ).startsWith( "com050voipbiz://" ) )
            {
                final Intent intent = new Intent( Intent.ACTION_VIEW,  Uri.parse( url )  );
                
                try
                {
                    // This is the fragment's startActivity. If no app can take the intent, the
                    // exception is caught and false is returned, so the WebView then tries to load
                    // the URL.
                    startActivity( intent );
                    return true;
                } 
                catch ( Exception e )
                {
                    Logger.warn( TAG, "Activity not found", e  );
                    return false;
                }

            }

            return false;
        }
        

        /**
         * Overload that receives a WebResourceRequest. It applies the same scheme test and intent
         * launch to request.getUrl().
         */
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
        {

            Logger.debug(TAG, "shouldOverrideUrlLoading: url=[" + request.getUrl().toString() + "]" );

            if ( request.getUrl().toString().toLowerCase( Locale.US ).startsWith( "mailto:" ) || request.getUrl().toString().toLowerCase( Locale.US ).startsWith( "tel:" ) || request.getUrl().toString().toLowerCase( Locale.US ).startsWith( "market://" ) || request.getUrl().toString().toLowerCase( Locale.US ).startsWith( "com050voipbiz://" ) )
            {
                final Intent intent = new Intent( Intent.ACTION_VIEW,  Uri.parse( request.getUrl().toString() )  );
                
                try
                {
                    startActivity( intent );
                    return true;
                } 
                catch ( Exception e )
                {
                    Logger.warn( TAG, "Activity not found", e  );
                    return false;
                }

            }

            return false;
        }


        @Override
        public void onPageFinished( WebView view, String url )
        {
            super.onPageFinished( view, url );

            // removeCallbacks removes every pending post of stopLoadingTask, so a finished page is
            // never swapped for the error view later.
            handler.removeCallbacks( stopLoadingTask );
            FragmentActivity activity = getActivity();

            // A null activity means the fragment is detached, and the progress view is left as it
            // is.
            if ( activity != null )
            {
                findView( R.id.com_history_progress ).setVisibility( View.GONE );
            }
            else
            {
                Logger.warn( TAG, "Activity not found." );
            }
        }

        
        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon )
        {
            super.onPageStarted( view, url, favicon );
            FragmentActivity activity = getActivity();

            // When detached, it returns before scheduling the timeout and before touching any
            // view.
            if( activity == null ) return;

            webView = view;
            // The preference is read as seconds and multiplied by 1000 for postDelayed, so 30
            // gives 30000 ms. Each page start posts another copy of the task, and onPageFinished
            // cancels all of them.
            handler.postDelayed( stopLoadingTask, ( WpbUtil.getIntPrefN4( activity ) * 1000 ) );
            findView( R.id.com_history_progress ).setVisibility( View.VISIBLE );
        }

        @TargetApi ( 8 )
        @Override
        public void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error )
        {
            // Only logs the primary error code; the parent class decides whether to proceed.
            Logger.warn( TAG, "onReceivedSslError:" + error.getPrimaryError() );

            super.onReceivedSslError( view, handler, error );
        }
    }



    // variable
    private static final String TAG = "ListHistoryFragment";

    private WebErrorView errorView;
    private ListHistoryWebView webView;
    
    /**
     * Set when inflation fails. It blocks later setup and loading, because no layout views exist.
     */
    private boolean exceptionFlag = false;


    @Override
    @Nullable
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        // Stays null when inflation throws, so the fragment then has no view.
        View view = null;

        try
        {

            exceptionFlag = false;
            
            // The resolver is fetched from an application global slot and switched off while the
            // history view is built.
            CallServiceResolver global = (CallServiceResolver) SpitzApplication.getGlobal( 2 );
            global.setActive( false );

            // Inflated with a null parent, so the layout is not attached to the container here.
            view = inflater.inflate( R.layout.com_list_history, null );

        }
        catch ( Exception e )
        {
            Logger.info(TAG, "onCreateView inflater.inflate :", e);
            
            exceptionFlag = true;

            // On failure the resolver is switched back on and notified with empty strings and -1.
            CallServiceResolver global = (CallServiceResolver) SpitzApplication.getGlobal( 2 );
            global.setActive( true );

            global.onCallRecorded(getActivity(), "", "", "", -1 );
        }

        return view;
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState )
    {
        if ( exceptionFlag )
        {
            Logger.info(TAG, "onViewCreated causeExceptionFlag is true");
            return;
        }
        
        // The casts rely on the layout declaring these ids with these custom view types.
        webView = (ListHistoryWebView)findView( R.id.com_history_webview );
        errorView = (WebErrorView) findView( R.id.com_history_errorview );
        ListHistoryWebViewClient webViewClient = new ListHistoryWebViewClient( webView, errorView );
        webView.setWebViewClient( webViewClient );
        
        
        Bundle arguments = getArguments();
        
        
        if (arguments != null)
        {
            
            // "is_loading" defaults to false, so without arguments the view is set up but nothing
            // is loaded until startLoading is called.
            boolean isLoading = arguments.getBoolean( "is_loading", false );
            
            if ( isLoading )
            {
    
                startLoading();
            }
        }
    }

    
    /**
     * Find a view in the fragment's layout.
     *
     * @param id the id
     * @return the view
     */
    private View findView(int id)
    {
        // getView is non-null only between a successful onCreateView and the destruction of the
        // view, so callers run only in that window.
        return getView().findViewById( id );
    }


    /**
     * Start loading history data
     */
    public void startLoading()
    {

        // The web view has to be set up by onViewCreated first, or webView is still null here.
        if (exceptionFlag )
        {
            Logger.warn(TAG, "loadStart causeExceptionFlag is true");
            return;
        }

        // Without arguments the history direction defaults to outgoing.
        boolean isOutgoing = true;
        
        Bundle arguments = getArguments();
        
        if (arguments != null)
        {
            isOutgoing = arguments.getBoolean( "is_outgoing", true );
           
        }

        // Stops any load still in progress so that only the new request fills the page.
        webView.stopLoading();
        // LoginParams maps outgoing to type "to" and incoming to "from", and takes the account and
        // password from the stored phonebook settings.
        webView.loadHistory(new LoginParams( getActivity(), isOutgoing ) );
        
        
        
    }
}
