/*
 * One segment in a linked chain of semaphore segments, holding a fixed number of atomic slots
 * whose count comes from SemaphoreKt.getSegmentSize().
 */
package app.sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Segment;
import kotlinx.coroutines.internal.Symbol;

final class SemaphoreSegment extends Segment<SemaphoreSegment> {
   private final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreKt.getSegmentSize());

   public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
      super(id, prev, pointers);
   }

   @Override
   public int getNumberOfSlots() {
      return SemaphoreKt.getSegmentSize();
   }

   @Override
   public void onCancellation(final int index, final Throwable cause, final CoroutineContext context) {
      // The slot is overwritten with the cancelled marker before onSlotCleaned is called, so the
      // slot's state is already changed when the cleanup is reported.
      final Symbol newState = SemaphoreKt.getCancelled();
      this.getSlots().set(index, newState);
      this.onSlotCleaned();
   }

   public final AtomicReferenceArray getSlots() {
      return this.slots;
   }

   @Override
   public String toString() {
      long segmentId = this.id;
      return "SemaphoreSegment[id=" + segmentId + ", hashCode=" + this.hashCode() + ']';
   }
}
