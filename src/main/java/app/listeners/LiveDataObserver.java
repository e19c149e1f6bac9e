/*
 * LiveData Observer that passes each changed value to a wrapped Kotlin function. equals and
 * hashCode are delegated to that function, so two observers that wrap equal functions compare
 * equal. Kind 0 casts the function to MainActivityCallback before every use, and other kinds use
 * it as a plain Function1.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class LiveDataObserver implements Observer {
    public final int kind;
    public final Function1 delegate;

    public LiveDataObserver(int kind, Function1 delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Both branches return the same stored object; only the static type of the return value
     * differs.
     */
    public final Function1 getDelegate() {
        switch (this.kind) {
            default: {
                return this.delegate;
            }
            case 0: 
        }
        return (MainActivityCallback) this.delegate;
    }

    public final boolean equals(Object object) {
        switch (this.kind) {
            default: {
                // An object that is not a LiveDataObserver never matches, and a match is decided
                // by the delegate's own equals, not by identity.
                if (!(object instanceof Observer) || !(object instanceof LiveDataObserver)) {
                    return false;
                }
                return this.delegate.equals(((LiveDataObserver) object).getDelegate());
            }
            case 0: 
        }
        if (!(object instanceof Observer) || !(object instanceof LiveDataObserver)) {
            return false;
        }
        return ((MainActivityCallback) this.delegate).equals(((LiveDataObserver) object).getDelegate());
    }

    /**
     * Hashes the delegate alone, which keeps hashCode consistent with equals.
     */
    public final int hashCode() {
        switch (this.kind) {
            default: {
                return this.delegate.hashCode();
            }
            case 0: 
        }
        return ((MainActivityCallback) this.delegate).hashCode();
    }

    public final void onChanged(Object object) {
        switch (this.kind) {
            default: {
                this.delegate.invoke(object);
                return;
            }
            case 0: 
        }
        ((MainActivityCallback) this.delegate).invoke(object);
    }
}
