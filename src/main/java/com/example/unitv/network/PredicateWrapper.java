/*
 * Adapts three matching rules to java.util.function.Predicate, chosen by the kind given at
 * construction: kinds 0 and 1 delegate to RetrofitClient$memoryCookieJar$1 matchers with the
 * stored target, and any other kind matches a DisneyFragment whose id equals a ComparableKey's id.
 */
package com.example.unitv.network;

import app.callbacks.ActionCallback;

import java.util.function.Predicate;

import data.ComparableKey;
import data.DisneyFragment;

public final class PredicateWrapper implements Predicate {
    public final int kind;
    public final Object target;

    public PredicateWrapper(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return RetrofitClient$memoryCookieJar$1.matchesCallback((ActionCallback) this.target, obj);
            case 1:
                return RetrofitClient$memoryCookieJar$1.matchesStore((FavoritesStore) this.target, obj);
            default:
                ComparableKey key = (ComparableKey) this.target;
                DisneyFragment item = (DisneyFragment) obj;
                // equals is called on the fragment's id, so an item with a null id throws
                // NullPointerException instead of returning false.
                return item.id.equals(key.id);
        }
    }
}
