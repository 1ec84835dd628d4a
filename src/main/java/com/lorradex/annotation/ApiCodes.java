package com.lorradex.annotation;

/**
 * The API codes a wrapper answers to.
 */
public @interface ApiCodes {
    int[] codes();
}
