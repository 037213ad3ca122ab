package com.bigkoo.convenientbanner.a;

/**
 * Stand-in for ConvenientBanner's (com.bigkoo.convenientbanner) holder creator, under the
 * shortened package and names the app's code uses: b() makes a new page holder (an a.b).
 */
public interface a {
    Object b();
}
