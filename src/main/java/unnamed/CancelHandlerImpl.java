/*
 * Links a child task to its parent job. tryCancel forwards the child's cancellation cause to the
 * job and returns the job's answer, and onCancel tells the owning child that its parent job was
 * cancelled.
 */
package unnamed;

public final class CancelHandlerImpl extends JobListenerNode implements ChildLink {
   public final ChildTask owner;

   public CancelHandlerImpl(ChildTask owner) {
      this.owner = owner;
   }

   @Override
   public final boolean tryCancel(Throwable cause) {
      return this.getJob().childCancelled(cause);
   }

   @Override
   public final boolean isCancellable() {
      return true;
   }

   @Override
   public final void onCancel(Throwable cause) {
      this.owner.parentCancelled(this.getJob());
   }
}
