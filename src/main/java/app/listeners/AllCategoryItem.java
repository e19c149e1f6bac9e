package app.listeners;

import app.adapters.CategoryItem;

import com.example.unitv.activities.PlayerActivity;

/**
 * Reads the activity fields on each call, so it always reflects their current values.
 */
public final class AllCategoryItem implements CategoryItem {
    public final PlayerActivity this$0;

    public AllCategoryItem(PlayerActivity playerActivity) {
        this.this$0 = playerActivity;
    }

    @Override
    public final String getCategoryId() {
        return this.this$0.UNSELECTED_ID;
    }

    @Override
    public final String getCategoryName() {
        return this.this$0.FAVORITES_CATEGORY_NAME;
    }
}
