package com.altavex.dTourist.card.viewpagerindicator;

/**
 * A TitleProvider provides the title of a page for the current position.
 *
 */
public interface TitleProvider {
    /**
     * Return the title corresponding to the position.
     *
     * @param position Position index for which we want the title.
     * @return Page title.
     */
    String getTitle(int position);
}
