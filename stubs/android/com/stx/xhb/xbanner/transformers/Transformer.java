// Stand-in for XBanner's page transformers: only the plain slide.
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    Default
}
