package app.config;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each setValue call delivers its value to at most one wrapped observer.
 */
public final class SingleEventLiveData<T> extends MutableLiveData<T> {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(final LifecycleOwner owner, final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            Log.v("SingleEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, new Observer<T>() {
            @Override
            public final void onChanged(T value) {
                // Only the first wrapper to flip pending from true to false forwards the value.
                // The others skip it until setValue runs again.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T value) {
        // Set before super.setValue so a wrapper reached during that call already sees true.
        pending.set(true);
        super.setValue(value);
    }
}
