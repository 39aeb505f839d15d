/*
 * Enumerates ad layout kinds: two banner and two native variants.
 */
package lib.mylibutils;

public enum TypeAdsControl {
    BANNER_ADAPTIVE,
    BANNER_SMART,
    NATIVE_SMALL,
    NATIVE_LAGER;
}
