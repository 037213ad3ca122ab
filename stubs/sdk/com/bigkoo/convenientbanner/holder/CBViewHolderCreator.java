package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner's (com.bigkoo.convenientbanner) holder creator: createHolder()
 * makes a new page holder.
 */
public interface CBViewHolderCreator {
    Object createHolder();
}
