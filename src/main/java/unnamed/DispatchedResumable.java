/*
 * Passes context and results unchanged to the wrapped continuation. reusable starts null and can
 * be swapped atomically through reusableUpdater. The updater finds that volatile field by its
 * name, so renaming the field breaks it when the class loads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Wraps a continuation and caches a reusable cancellable continuation for it in reusable.
 */
public final class DispatchedResumable implements Resumable {
    public static final AtomicReferenceFieldUpdater<DispatchedResumable, Object> reusableUpdater = AtomicReferenceFieldUpdater.newUpdater(DispatchedResumable.class, Object.class, "reusable");

    public final Resumable continuation;
    public volatile Object reusable;

    public DispatchedResumable(Resumable continuation) {
        this.continuation = continuation;
    }

    @Override
    public ExecutionContext getContext() {
        return continuation.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        continuation.resumeWith(result);
    }
}
