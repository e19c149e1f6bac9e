/*
 * Empty abstract base that lets adapter item types share the CategoryItem type.
 */
package app.ui2;

import app.adapters.CategoryItem;

public abstract class BaseAdapterItem implements CategoryItem {
}
