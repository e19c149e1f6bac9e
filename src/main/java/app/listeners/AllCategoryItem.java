/*
 * Category entry tied to the player activity: its id is the activity's UNSELECTED_ID and its name
 * the activity's FAVORITES_CATEGORY_NAME, both read from the activity on every call.
 */
package app.listeners;

import app.adapters.CategoryItem;

import com.example.unitv.activities.PlayerActivity;

public final class AllCategoryItem implements CategoryItem {
    public final PlayerActivity activity;

    public AllCategoryItem(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final String getCategoryId() {
        return this.activity.UNSELECTED_ID;
    }

    @Override
    public final String getCategoryName() {
        return this.activity.FAVORITES_CATEGORY_NAME;
    }
}
