/*
 * Fixed category entry holding an id and a display name given at construction, returned unchanged
 * by the two CategoryItem getters.
 */
package app.listeners;

import app.adapters.CategoryItem;

public final class SimpleCategoryItem implements CategoryItem {
    public final String id;
    public final String name;

    public SimpleCategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public final String getCategoryId() {
        return this.id;
    }

    @Override
    public final String getCategoryName() {
        return this.name;
    }
}
