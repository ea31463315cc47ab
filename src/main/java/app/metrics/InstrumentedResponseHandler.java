/*
 * Wraps an Apache ResponseHandler. Before the wrapped handler sees a response, the
 * NetworkRequestMetric gets the response end time from timer.c() and the status code. It also gets
 * the content length and type when NetworkMetricsUtils finds them, and is then built.
 */
package app.metrics;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import app.perf.NetworkRequestMetric;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

public class InstrumentedResponseHandler<T> implements ResponseHandler<T> {
   private final ResponseHandler<? extends T> delegate;
   private final Timer timer;
   private final NetworkRequestMetric networkMetric;

   public InstrumentedResponseHandler(ResponseHandler<? extends T> delegate, Timer timer, NetworkRequestMetric networkMetric) {
      this.delegate = delegate;
      this.timer = timer;
      this.networkMetric = networkMetric;
   }

   @Override
   public T handleResponse(HttpResponse response) throws IOException {
      this.networkMetric.setResponseEndTime(this.timer.c());
      this.networkMetric.setStatusCode(response.getStatusLine().getStatusCode());
      Long contentLength = NetworkMetricsUtils.getContentLength(response);
      if(contentLength != null) {
         this.networkMetric.setResponseBytes(contentLength.longValue());
      }

      String contentType = NetworkMetricsUtils.getContentType(response);
      if(contentType != null) {
         this.networkMetric.setContentType(contentType);
      }

      // The metric is built before delegating, so an exception from the wrapped handler does not
      // stop it from being recorded.
      this.networkMetric.build();
      return this.delegate.handleResponse(response);
   }
}
