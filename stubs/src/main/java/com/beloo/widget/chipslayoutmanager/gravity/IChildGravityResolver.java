// Stand-in for the ChipsLayoutManager library's gravity resolver (the library is not served).
package com.beloo.widget.chipslayoutmanager.gravity;

/**
 * The gravity of the item at a position inside its row.
 */
public interface IChildGravityResolver {
    int getItemGravity(int position);
}
