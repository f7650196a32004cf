/*
 * Wraps a cancellable continuation on behalf of a SuspendingMutex and forwards context,
 * resumption, completion and segment delivery straight to the delegate. tryResume is the one
 * exception: it attaches a callback that resets the mutex owner on cancellation, and when
 * resumption succeeds it clears the mutex's owner field directly.
 */
package unnamed;

public final class DelegatingSegmentContinuation implements CancellableResumable, SegmentWaiter {
   public final SuspendingMutex owner;
   public final CancellableResumableImpl delegate;

   public DelegatingSegmentContinuation(SuspendingMutex owner, CancellableResumableImpl delegate) {
      this.owner = owner;
      this.delegate = delegate;
   }

   @Override
   public final void deliverSegment(QueueSegment segment, int index) {
      this.delegate.deliverSegment(segment, index);
   }

   @Override
   public final ExecutionContext getContext() {
      return this.delegate.context;
   }

   @Override
   public final void resume(Object value) {
      this.delegate.resume(value);
   }

   @Override
   public final StateSymbol tryResume(Object value, CancellationCallback onCancellation) {
      UnitValue unit = (UnitValue)value;
      SuspendingMutex mutex = this.owner;
      OwnerResetCallback callback = new OwnerResetCallback(mutex, this);
      StateSymbol token = this.delegate.tryResumeWithHandler(unit, callback);
      // A non-null token means the delegate accepted the resume. Only then is the owner field
      // cleared, and the mutex is left untouched on failure.
      if (token != null) {
         SuspendingMutex.ownerUpdater.set(mutex, null);
      }

      return token;
   }

   @Override
   public final void completeSuspended(Object value) {
      this.delegate.completeSuspended(value);
   }
}
