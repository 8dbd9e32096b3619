package com.bigkoo.convenientbanner.holder;

/** Stand-in for ConvenientBanner 2.0.x's CBViewHolderCreator (library not served here): makes one page holder. */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
