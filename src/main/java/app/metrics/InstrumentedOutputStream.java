/*
 * Wraps an OutputStream so that a NetworkRequestMetric records the request body size as the caller
 * writes. Each successful write adds to bytesWritten and passes the new total to the metric, and
 * close records timer.c() as the request end time. An IOException from the wrapped stream records
 * timer.c() as the response end time, logs the metric through NetworkMetricsUtils.logError and
 * rethrows.
 */
package app.metrics;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.OutputStream;

import app.perf.NetworkRequestMetric;

public final class InstrumentedOutputStream extends OutputStream {
   private final OutputStream outputStream;
   private final Timer timer;
   long bytesWritten = 0L;
   NetworkRequestMetric networkMetric;

   @Override
   public void write(int value) throws IOException {
      try {
         this.outputStream.write(value);
         // The count moves only after the inner write returns, so a write that throws adds
         // nothing.
         ++this.bytesWritten;
         this.networkMetric.setRequestBytes(this.bytesWritten);
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public void write(byte[] buffer) throws IOException {
      try {
         this.outputStream.write(buffer);
         // The whole of buffer.length is counted; writes of 4 and then 10 bytes leave bytesWritten
         // at 14.
         this.bytesWritten = this.bytesWritten + (long)buffer.length;
         this.networkMetric.setRequestBytes(this.bytesWritten);
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public void write(byte[] buffer, int offset, int length) throws IOException {
      try {
         this.outputStream.write(buffer, offset, length);
         this.bytesWritten += (long)length;
         this.networkMetric.setRequestBytes(this.bytesWritten);
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   public InstrumentedOutputStream(OutputStream outputStream, NetworkRequestMetric networkMetric, Timer timer) {
      this.outputStream = outputStream;
      this.networkMetric = networkMetric;
      this.timer = timer;
   }

   @Override
   public void close() throws IOException {
      // A zero total is not sent, so a stream closed without any writes leaves the request byte
      // count untouched by this class.
      if(this.bytesWritten != 0L) {
         this.networkMetric.setRequestBytes(this.bytesWritten);
      }

      // The request end time is stored before the inner close, so it is recorded even when that
      // close throws.
      this.networkMetric.setRequestEndTime(this.timer.c());

      try {
         this.outputStream.close();
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public void flush() throws IOException {
      try {
         this.outputStream.flush();
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }
}
