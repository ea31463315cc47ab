/*
 * Wraps an InputStream so that a NetworkRequestMetric collects response timing and byte counts
 * while the caller reads. Every read or skip adds to a running byte total, and the first one sets
 * the start time if the metric had none. Reaching end of stream, or calling close, records the end
 * time and calls build on the metric. Any IOException from the wrapped stream records timer.c() as
 * the response end time, logs the metric through NetworkMetricsUtils.logError and rethrows, so the
 * caller still sees the original error.
 */
package app.metrics;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.InputStream;

import app.perf.NetworkRequestMetric;

public final class InstrumentedInputStream extends InputStream {
   private final InputStream inputStream;
   /**
    * -1 means no bytes have been counted yet; close reports the total only once it has moved off
    * -1.
    */
   private long bytesRead = -1L;
   private final Timer timer;
   private final NetworkRequestMetric networkMetric;
   /**
    * Stays -1 until end of stream or close sets it, and the first of the two wins, so a later
    * close keeps the end-of-stream value.
    */
   private long endTime = -1L;
   private long startTime;

   public InstrumentedInputStream(InputStream inputStream, NetworkRequestMetric networkMetric, Timer timer) {
      this.timer = timer;
      this.inputStream = inputStream;
      this.networkMetric = networkMetric;
      // Starts from the metric's existing response start time; if that is -1, the first read or
      // skip supplies one.
      this.startTime = networkMetric.getResponseStartTime();
   }

   @Override
   public int available() throws IOException {
      try {
         int available = this.inputStream.available();
         return available;
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public void close() throws IOException {
      // now is taken before the wrapped stream is closed, and it becomes the end time only when
      // end of stream was never seen.
      long now = this.timer.c();
      if(this.endTime == -1L) {
         this.endTime = now;
      }

      try {
         this.inputStream.close();
         if(this.bytesRead != -1L) {
            this.networkMetric.setResponseBytes(this.bytesRead);
         }

         if(this.startTime != -1L) {
            this.networkMetric.setResponseStartTime(this.startTime);
         }

         this.networkMetric.setResponseEndTime(this.endTime);
         // build runs here even if end of stream already built the metric, so one response can
         // reach build twice.
         this.networkMetric.build();
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public void mark(int readLimit) {
      this.inputStream.mark(readLimit);
   }

   @Override
   public boolean markSupported() {
      return this.inputStream.markSupported();
   }

   @Override
   public int read() throws IOException {
      try {
         int result = this.inputStream.read();
         long now = this.timer.c();
         if(this.startTime == -1L) {
            this.startTime = now;
         }

         if(result == -1 && this.endTime == -1L) {
            this.endTime = now;
            this.networkMetric.setResponseEndTime(now);
            this.networkMetric.build();
         } else if(result != -1) {
            // Math.max turns the -1 sentinel into 0 before adding, so the first byte gives
            // max(-1,0)+1 = 1.
            this.bytesRead = Math.max(this.bytesRead, 0L) + 1L;
            this.networkMetric.setResponseBytes(this.bytesRead);
         }

         return result;
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public int read(byte[] buffer) throws IOException {
      try {
         int count = this.inputStream.read(buffer);
         long now = this.timer.c();
         if(this.startTime == -1L) {
            this.startTime = now;
         }

         // A -1 result after the end time is already set matches neither branch, so repeated reads
         // at end of stream neither rebuild the metric nor change the byte total.
         if(count == -1 && this.endTime == -1L) {
            this.endTime = now;
            this.networkMetric.setResponseEndTime(now);
            this.networkMetric.build();
         } else if(count != -1) {
            // Example: starting from -1, reads of 512 and then 100 bytes give 512 and then 612; a
            // zero-length read adds 0.
            this.bytesRead = Math.max(this.bytesRead, 0L) + (long)count;
            this.networkMetric.setResponseBytes(this.bytesRead);
         }

         return count;
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      try {
         int count = this.inputStream.read(buffer, offset, length);
         long now = this.timer.c();
         if(this.startTime == -1L) {
            this.startTime = now;
         }

         if(count == -1 && this.endTime == -1L) {
            this.endTime = now;
            this.networkMetric.setResponseEndTime(now);
            this.networkMetric.build();
         } else if(count != -1) {
            this.bytesRead = Math.max(this.bytesRead, 0L) + (long)count;
            this.networkMetric.setResponseBytes(this.bytesRead);
         }

         return count;
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public void reset() throws IOException {
      try {
         this.inputStream.reset();
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }

   @Override
   public long skip(long byteCount) throws IOException {
      try {
         long skipped = this.inputStream.skip(byteCount);
         long now = this.timer.c();
         if(this.startTime == -1L) {
            this.startTime = now;
         }

         if(skipped == -1L && this.endTime == -1L) {
            this.endTime = now;
            this.networkMetric.setResponseEndTime(now);
         } else {
            // Skipped bytes count toward the response size as though they had been read.
            this.bytesRead = Math.max(this.bytesRead, 0L) + skipped;
            this.networkMetric.setResponseBytes(this.bytesRead);
         }

         return skipped;
      } catch (IOException error) {
         this.networkMetric.setResponseEndTime(this.timer.c());
         NetworkMetricsUtils.logError(this.networkMetric);
         throw error;
      }
   }
}
