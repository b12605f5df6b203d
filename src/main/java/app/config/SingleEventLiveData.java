package app.config;

import android.util.Log;

import f.r.l_2;
import f.r.r;
import f.r.s;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each j call delivers its value to at most one wrapped observer.
 */
public final class SingleEventLiveData<T> extends r<T> {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void e(final l_2 owner, final s<? super T> observer) {
        if (d()) {
            Log.v("SingleEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.e(owner, new s<T>() {
            @Override
            public final void a(T value) {
                // Only the first wrapper to flip pending from true to false forwards the value.
                // The others skip it until j runs again.
                if (pending.compareAndSet(true, false)) {
                    observer.a(value);
                }
            }
        });
    }

    @Override
    public void j(T value) {
        // Set before super.j so a wrapper reached during that call already sees true.
        pending.set(true);
        super.j(value);
    }
}
